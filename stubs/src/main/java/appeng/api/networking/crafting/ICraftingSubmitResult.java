// Stand-in for AE2's ICraftingSubmitResult (appeng.api.networking.crafting): outcome of submitting a crafting plan.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    CraftingSubmitErrorCode errorCode();

    default boolean successful() { return errorCode() == null; }
}

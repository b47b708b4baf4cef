// Stand-in for AE2's ICraftingRequester (appeng.api.networking.crafting): a machine that asked for a craft and takes its output.
package appeng.api.networking.crafting;

public interface ICraftingRequester {
}

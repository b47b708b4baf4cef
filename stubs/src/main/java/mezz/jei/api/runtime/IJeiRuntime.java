// Stand-in for JEI's IJeiRuntime (mezz.jei.api.runtime): only the members repindex uses.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}

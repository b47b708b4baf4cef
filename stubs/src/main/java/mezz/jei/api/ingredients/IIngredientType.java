// Stand-in for JEI's IIngredientType (mezz.jei.api.ingredients): only the members repindex uses.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}

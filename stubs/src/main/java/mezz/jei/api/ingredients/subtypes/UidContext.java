// Stand-in for JEI's UidContext (mezz.jei.api.ingredients.subtypes): only the members repindex uses.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}

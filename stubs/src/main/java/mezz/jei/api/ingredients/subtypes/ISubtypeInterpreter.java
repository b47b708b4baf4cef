// Stand-in for JEI's ISubtypeInterpreter (mezz.jei.api.ingredients.subtypes): only the members repindex uses.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}

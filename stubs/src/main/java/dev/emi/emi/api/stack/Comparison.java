// Stand-in for EMI's Comparison (dev.emi.emi.api.stack): only the members repindex uses.
package dev.emi.emi.api.stack;

import java.util.function.Function;

public class Comparison {
    private final Function<EmiStack, Object> data;

    private Comparison(Function<EmiStack, Object> data) {
        this.data = data;
    }

    public static <T> Comparison compareData(Function<EmiStack, T> function) {
        return new Comparison(function::apply);
    }

    public boolean compare(EmiStack a, EmiStack b) { return java.util.Objects.equals(data.apply(a), data.apply(b)); }
}

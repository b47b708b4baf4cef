// Stand-in for EMI's EmiRegistry (dev.emi.emi.api): only the members repindex uses.
package dev.emi.emi.api;

import java.util.function.Predicate;

import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiStack;

public interface EmiRegistry {
    void setDefaultComparison(Object key, Comparison comparison);

    void removeEmiStacks(Predicate<EmiStack> predicate);

    void addEmiStack(EmiStack stack);
}

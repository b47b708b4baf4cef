// Stand-in for Refined Storage 2's PatternBuilder (com.refinedmods.refinedstorage.api.autocrafting): builds a Pattern step by step.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PatternBuilder {
    private final PatternType type;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final List<ResourceAmount> outputs = new ArrayList<>();

    private PatternBuilder(PatternType type) { this.type = type; }

    public static PatternBuilder pattern(PatternType type) { return new PatternBuilder(type); }

    public PatternBuilder ingredient(ResourceKey input, long amount) {
        ingredients.add(new Ingredient(amount, List.of(input)));
        return this;
    }

    public PatternBuilder output(ResourceKey output, long amount) {
        outputs.add(new ResourceAmount(output, amount));
        return this;
    }

    public Pattern build() {
        return new Pattern(UUID.randomUUID(), new PatternLayout(List.copyOf(ingredients), List.copyOf(outputs), type));
    }
}

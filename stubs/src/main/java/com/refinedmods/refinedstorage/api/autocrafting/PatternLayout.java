// Stand-in for Refined Storage 2's PatternLayout (com.refinedmods.refinedstorage.api.autocrafting): a pattern's ingredients, outputs and type.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.List;

public record PatternLayout(List<Ingredient> ingredients, List<ResourceAmount> outputs, PatternType type) {
}

// Stand-in for Refined Storage 2's FluidResource (com.refinedmods.refinedstorage.common.support.resource): a fluid resource key.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import net.minecraft.world.level.material.Fluid;

public record FluidResource(Fluid fluid) implements ResourceKey {
}

// Stand-in for Refined Storage 2's NetworkItemPlayerValidator (com.refinedmods.refinedstorage.common.api.support.network.item): checks a player's reach.
package com.refinedmods.refinedstorage.common.api.support.network.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface NetworkItemPlayerValidator {
    boolean isValid(PlayerCoordinates coordinates);

    record PlayerCoordinates(ResourceKey<Level> level, Vec3 position) {
    }
}

// Stand-in for Minecraft's BlockEntityRenderer (net.minecraft.client.renderer.blockentity): draws a block entity in the world.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
}

// Stand-in for Replication's MatterTankRenderer (com.buuz135.replication.client.render): draws the matter inside a tank.
package com.buuz135.replication.client.render;

import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Keeps the context but has no render method, so unlike Replication's renderer this stub draws no
 * matter inside the tank.
 */
public class MatterTankRenderer implements BlockEntityRenderer<BaseMatterTankBlockEntity<?>> {
    private final BlockEntityRendererProvider.Context context;

    public MatterTankRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }
}

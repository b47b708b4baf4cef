// Stand-in for Replication's MatterTankRenderer (com.buuz135.replication.client.render): draws the matter inside a tank.
package com.buuz135.replication.client.render;

import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class MatterTankRenderer implements BlockEntityRenderer<BaseMatterTankBlockEntity<?>> {
    private final BlockEntityRendererProvider.Context context;

    public MatterTankRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    // In-world fluid drawing is beyond the stand-in; nothing is drawn.
    @Override
    public void render(BaseMatterTankBlockEntity<?> blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
    }
}

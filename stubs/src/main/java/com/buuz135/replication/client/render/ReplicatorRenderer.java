// Stand-in for Replication's ReplicatorRenderer (com.buuz135.replication.client.render): the replicator's in-world renderer.
package com.buuz135.replication.client.render;

import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

public class ReplicatorRenderer implements BlockEntityRenderer<ReplicatorBlockEntity> {
    // In-world model drawing is beyond the stand-in; nothing is drawn.
    @Override
    public void render(ReplicatorBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
    }
}

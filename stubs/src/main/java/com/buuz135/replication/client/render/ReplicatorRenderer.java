// Stand-in for Replication's ReplicatorRenderer (com.buuz135.replication.client.render): the replicator's in-world renderer.
package com.buuz135.replication.client.render;

import com.buuz135.replication.block.tile.ReplicatorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

public class ReplicatorRenderer implements BlockEntityRenderer<ReplicatorBlockEntity> {
}

// Stand-in for Refined Storage 2's network node block entities (com.refinedmods.refinedstorage): adjacent nodes form one network, the network of their controller.
package com.refinedmods.refinedstorage.common.network;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class NodeBlockEntity extends BlockEntity {
    protected NodeBlockEntity(BlockPos pos, BlockState state) {
        super(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(BuiltInRegistries.BLOCK.getKey(state.getBlock())), pos, state);
    }

    /** This node and every node reached from it through adjacent nodes. */
    public Set<NodeBlockEntity> connected() {
        Set<NodeBlockEntity> found = new LinkedHashSet<>(Set.of(this));
        Queue<NodeBlockEntity> queue = new ArrayDeque<>(found);
        while (!queue.isEmpty()) {
            NodeBlockEntity node = queue.poll();
            for (Direction direction : Direction.values()) {
                if (level.getBlockEntity(node.worldPosition.relative(direction)) instanceof NodeBlockEntity next && found.add(next)) queue.add(next);
            }
        }
        return found;
    }

    /** The network of the controller among the connected nodes, or null without one. */
    public NodeNetwork network() {
        for (NodeBlockEntity node : connected()) if (node instanceof ControllerBlockEntity controller) return controller.network;
        return null;
    }

    void tick() {}
}

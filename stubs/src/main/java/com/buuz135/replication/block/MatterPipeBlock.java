// Stand-in for Replication's MatterPipeBlock (com.buuz135.replication.block): the matter pipe, which connects to Replication blocks and to blocks other mods allow.
package com.buuz135.replication.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MatterPipeBlock extends Block {
    public static List<Predicate<Block>> ALLOWED_CONNECTION_BLOCKS = new ArrayList<>();

    public MatterPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static boolean canConnectTo(Block block) {
        if (block instanceof MatterPipeBlock) return true;
        for (Predicate<Block> allowed : ALLOWED_CONNECTION_BLOCKS) {
            if (allowed.test(block)) return true;
        }
        return false;
    }
}

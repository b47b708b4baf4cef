// Stand-in for Minecraft's BlockItem (net.minecraft.world.item): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }
    public String getDescriptionId() { return block.getDescriptionId(); }

    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        // Only air counts as free here, unlike Minecraft, where a replaceable block such as tall
        // grass is placed into.
        BlockPos pos = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(new BlockPlaceContext(context));
        if (!level.isClientSide) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
            Player player = context.getPlayer();
            ItemStack stack = context.getItemInHand();
            block.setPlacedBy(level, pos, state, player, stack);
            // The stack shrinks in creative mode too, unlike Minecraft, which leaves a creative
            // player's stack unchanged.
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

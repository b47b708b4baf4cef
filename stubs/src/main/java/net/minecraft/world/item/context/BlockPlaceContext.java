// Stand-in for Minecraft's BlockPlaceContext (net.minecraft.world.item.context): a use of a block item, from which the block picks its placed state.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }
}

// Stand-in for AE2's WirelessAccessPointBlock (appeng.block.networking): an access point; an item used on it goes through its link slot.
package appeng.block.networking;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class WirelessAccessPointBlock extends AEBaseEntityBlock {
    public WirelessAccessPointBlock() { super(WirelessAccessPointBlockEntity::new); }

    /** Putting a linkable item into the link slot (and taking it back) links it to this access point. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        IGridLinkableHandler handler = stack.isEmpty() ? null : GridLinkables.get(stack.getItem());
        if (handler == null || !handler.canLink(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) handler.link(stack, GlobalPos.of(level.dimension(), pos));
        return ItemInteractionResult.SUCCESS;
    }
}

/*
 * Replaces the creative matter tank block's drop computation at its head with a one-item list: an
 * item of the block itself, carrying the block entity's data written through Titanium's NBTManager
 * into the TILE data component when the loot context holds a creative tank entity.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.block.CreativeMatterTankBlock;
import com.buuz135.replication.block.tile.CreativeMatterTankBlockEntity;
import com.hrznstudio.titanium.nbthandler.NBTManager;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Drops the creative tank as a single item carrying its tile data. */
@Mixin(CreativeMatterTankBlock.class)
public class CreativeMatterTankBlockMixin {

    /**
     * Cancelling at HEAD means the original drop logic never runs, so the result is always exactly
     * one stack.
     */
    @Inject(method = "getDrops", at = @At("HEAD"), cancellable = true)
    private void repindex$keepTileOnPickup(BlockState state,
                                           LootParams.Builder builder,
                                           CallbackInfoReturnable<List<ItemStack>> cir) {
        NonNullList<ItemStack> result = NonNullList.create();
        ItemStack stack = new ItemStack((CreativeMatterTankBlock) (Object) this);
        // The block entity parameter is optional; when it is absent or of another type, the stack
        // drops with no tile data.
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof CreativeMatterTankBlockEntity tank) {
            // Serialises the tank into a fresh tag and stores that tag on the stack.
            stack.set(ReplicationAttachments.TILE.get(),
                    NBTManager.getInstance().writeTileEntity(tank, new CompoundTag()));
        }
        result.add(stack);
        cir.setReturnValue(result);
    }
}

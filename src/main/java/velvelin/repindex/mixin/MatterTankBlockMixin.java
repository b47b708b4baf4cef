/*
 * Replaces the matter tank block's drops with exactly one tank item. When a matter tank block
 * entity is present, the item also carries that block entity's NBT in the TILE data component, so
 * the contents travel with the picked-up block.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.block.MatterTankBlock;
import com.buuz135.replication.block.tile.MatterTankBlockEntity;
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

@Mixin(MatterTankBlock.class)
public class MatterTankBlockMixin {

    @Inject(method = "getDrops", at = @At("HEAD"), cancellable = true)
    private void repindex$keepTileOnPickup(BlockState state, LootParams.Builder builder, CallbackInfoReturnable<List<ItemStack>> cir) {
        NonNullList<ItemStack> drops = NonNullList.create();
        ItemStack drop = new ItemStack((MatterTankBlock)(Object)this);

        // If the loot context has no block entity, or one of another type, a plain tank item
        // without saved data drops.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof MatterTankBlockEntity tank) {
            drop.set(ReplicationAttachments.TILE.get(), NBTManager.getInstance().writeTileEntity(tank, new CompoundTag()));
        }

        drops.add(drop);
        // Returning at HEAD means the block's loot table is never consulted for this block.
        cir.setReturnValue(drops);
    }
}

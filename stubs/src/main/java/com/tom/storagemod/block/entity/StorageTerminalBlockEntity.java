// Stand-in for Tom's Simple Storage's StorageTerminalBlockEntity (com.tom.storagemod.block.entity): only the members repindex uses.
package com.tom.storagemod.block.entity;

import java.util.HashMap;
import java.util.Map;

import com.tom.storagemod.inventory.StoredItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StorageTerminalBlockEntity extends BlockEntity {
    private final Map<StoredItemStack, StoredItemStack> items = new HashMap<>();

    public StorageTerminalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Map<StoredItemStack, StoredItemStack> getStacks() {
        return items;
    }

    // Takes up to one stack's worth of the stored item; null when none is stored.
    public StoredItemStack pullStack(StoredItemStack stack, long max) {
        StoredItemStack stored = items.get(stack);
        if (stored == null || max <= 0) return null;
        ItemStack template = stored.getStack();
        long taken = Math.min(Math.min(max, stored.getQuantity()), template.getMaxStackSize());
        long left = stored.getQuantity() - taken;
        if (left > 0) items.put(stored, new StoredItemStack(template, left));
        else items.remove(stored);
        setChanged();
        return new StoredItemStack(template, taken);
    }

    // Stores the whole stack and returns what was not stored.
    public ItemStack pushStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
        StoredItemStack key = new StoredItemStack(stack);
        StoredItemStack stored = items.get(key);
        long total = (stored == null ? 0L : stored.getQuantity()) + stack.getCount();
        items.remove(key);
        items.put(new StoredItemStack(stack, total), new StoredItemStack(stack, total));
        setChanged();
        return ItemStack.EMPTY;
    }

    public boolean canInteractWith(Player player, boolean menuCheck) {
        if (getLevel() == null || getLevel().getBlockEntity(getBlockPos()) != this) return false;
        BlockPos at = player.blockPosition();
        long dx = at.getX() - getBlockPos().getX();
        long dy = at.getY() - getBlockPos().getY();
        long dz = at.getZ() - getBlockPos().getZ();
        return dx * dx + dy * dy + dz * dz <= 64L;
    }
}

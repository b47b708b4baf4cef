// Stand-in for Tom's Simple Storage's StorageTerminalBlockEntity (com.tom.storagemod.block.entity): the stored items and the terminal's menu.
package com.tom.storagemod.block.entity;

import java.util.HashMap;
import java.util.Map;

import com.tom.storagemod.inventory.StoredItemStack;
import com.tom.storagemod.menu.StorageTerminalMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StorageTerminalBlockEntity extends BlockEntity implements MenuProvider {
    public static final BlockEntityType<StorageTerminalBlockEntity> TYPE = BlockEntityType.Builder.of(StorageTerminalBlockEntity::new).build(null);
    /**
     * Items live in the terminal itself in this stub; Tom's Simple Storage's terminal lists and
     * moves the items of the inventories it is connected to.
     */
    private final Map<StoredItemStack, StoredItemStack> items = new HashMap<>();

    public StorageTerminalBlockEntity(BlockPos pos, BlockState state) {
        this(TYPE, pos, state);
    }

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
        // Storage here has no limit, so the returned remainder is always empty; in Tom's Simple
        // Storage the terminal pushes into its connected inventories, which can fill up and hand
        // back a remainder.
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

    @Override
    public Component getDisplayName() { return Component.translatable(getBlockState().getBlock().getDescriptionId()); }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new StorageTerminalMenu(id, this); }
}

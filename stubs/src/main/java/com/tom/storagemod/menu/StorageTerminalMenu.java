// Stand-in for Tom's Simple Storage's terminal menu (com.tom.storagemod.menu): stays open while its terminal lets the player interact with it.
package com.tom.storagemod.menu;

import com.tom.storagemod.block.entity.StorageTerminalBlockEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class StorageTerminalMenu extends AbstractContainerMenu {
    private final StorageTerminalBlockEntity terminal;

    public StorageTerminalMenu(int id, StorageTerminalBlockEntity terminal) {
        super(null, id);
        this.terminal = terminal;
    }

    @Override
    public boolean stillValid(Player player) { return terminal.canInteractWith(player, true); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}

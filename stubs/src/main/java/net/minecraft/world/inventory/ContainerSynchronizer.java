// Stand-in for Minecraft's ContainerSynchronizer (net.minecraft.world.inventory): how a server menu's changes reach the player's client.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}

// Stand-in for Cooking for Blockheads' KitchenScreen (net.blay09.mods.cookingforblockheads.client.gui.screen): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.client.gui.screen;

import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class KitchenScreen extends AbstractContainerScreen<KitchenMenu> {
    public KitchenScreen(KitchenMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}

// Stand-in for Cooking for Blockheads' KitchenScreen (net.blay09.mods.cookingforblockheads.client.gui.screen): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.client.gui.screen;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftableListingFakeSlot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public class KitchenScreen extends AbstractContainerScreen<KitchenMenu> {
    public KitchenScreen(KitchenMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Draws nothing in this stub, unlike Cooking for Blockheads' kitchen screen, which draws its
     * background texture here.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    // A click on a listed recipe selects it; a click on the selected one crafts it (a full stack while shift is held).
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        for (Slot slot : menu.slots) {
            if (slot instanceof CraftableListingFakeSlot listing && listing.getCraftable() != null && mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
                    && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) {
                PacketDistributor.sendToServer(menu.isSelectedSlot(listing) ? new CookingForBlockheads.CraftRecipe(hasShiftDown(), false)
                        : new CookingForBlockheads.SelectRecipe(listing.getCraftable().recipeId()));
                return true;
            }
        }
        return false;
    }
}

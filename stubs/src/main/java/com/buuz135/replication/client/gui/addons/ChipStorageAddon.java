// Stand-in for Replication's ChipStorageAddon (com.buuz135.replication.client.gui.addons): the chip storage screen part that draws the chip slots.
package com.buuz135.replication.client.gui.addons;

import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.hrznstudio.titanium.client.screen.addon.BasicScreenAddon;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public class ChipStorageAddon extends BasicScreenAddon {
    public static final ResourceLocation SLOT = ResourceLocation.fromNamespaceAndPath("replication", "textures/gui/chip_slot.png");
    public static final ResourceLocation CHIP = ResourceLocation.fromNamespaceAndPath("replication", "textures/gui/chip_slot_filled.png");
    private final ChipStorageBlockEntity blockEntity;

    public ChipStorageAddon(int posX, int posY, ChipStorageBlockEntity blockEntity) {
        super(posX, posY);
        this.blockEntity = blockEntity;
    }

    @Override
    public int getXSize() { return 18 * 4; }

    @Override
    public int getYSize() { return 18 * 2; }

    @Override
    public void drawBackgroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider provider, int guiX, int guiY, int mouseX, int mouseY, float partialTicks) {
        int slots = blockEntity.getChips().getSlots();
        for (int slot = 0; slot < slots; slot++) {
            int x = guiX + getPosX() + 18 * (slot % 4);
            int y = guiY + getPosY() + 18 * (slot / 4);
            guiGraphics.blit(blockEntity.getChips().getStackInSlot(slot).isEmpty() ? SLOT : CHIP, x, y, 0, 0, 18, 18);
        }
    }

    @Override
    public void drawForegroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider provider, int guiX, int guiY, int mouseX, int mouseY, float partialTicks) {
    }
}

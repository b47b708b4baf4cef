// Stand-in for Titanium's BasicAddonScreen (com.hrznstudio.titanium.client.screen.container): the screen of a tile's BasicAddonContainer, sized by the tile's
// background asset and drawn by the tile's screen addons; a click on one of the tile's buttons sends Titanium's button message to the server.
package com.hrznstudio.titanium.client.screen.container;

import com.hrznstudio.titanium.Titanium;
import com.hrznstudio.titanium.api.client.AssetTypes;
import com.hrznstudio.titanium.api.client.IScreenAddon;
import com.hrznstudio.titanium.api.client.assets.types.IBackgroundAsset;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;
import com.hrznstudio.titanium.component.button.ButtonComponent;
import com.hrznstudio.titanium.container.BasicAddonContainer;
import com.hrznstudio.titanium.network.messages.ButtonClickNetworkMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BasicAddonScreen extends AbstractContainerScreen<BasicAddonContainer> {
    private final List<IScreenAddon> addons = new ArrayList<>();
    private IAssetProvider assetProvider;

    public BasicAddonScreen(BasicAddonContainer container, Inventory inventory, Component title) {
        super(container, inventory, title);
    }

    @Override
    protected void init() {
        addons.clear();
        if (menu.getProvider() instanceof ActiveTile<?> tile) {
            assetProvider = tile.getAssetProvider();
            IBackgroundAsset background = IAssetProvider.getAsset(assetProvider, AssetTypes.BACKGROUND);
            if (background != null) {
                imageWidth = background.getArea().width;
                imageHeight = background.getArea().height;
            }
            tile.getScreenAddons().forEach(factory -> addons.add(factory.create()));
        }
        super.init();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        for (IScreenAddon addon : addons) addon.drawBackgroundLayer(graphics, this, assetProvider, leftPos, topPos, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        for (IScreenAddon addon : addons) addon.drawForegroundLayer(graphics, this, assetProvider, leftPos, topPos, mouseX, mouseY, 0F);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (menu.getProvider() instanceof ActiveTile<?> tile) {
            for (ButtonComponent component : tile.getButtons()) {
                if (!component.isMouseOver(mouseX - leftPos, mouseY - topPos)) continue;
                Titanium.NETWORK.sendToServer(new ButtonClickNetworkMessage(menu.getLocatorInstance(), component.getId(), new CompoundTag()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}

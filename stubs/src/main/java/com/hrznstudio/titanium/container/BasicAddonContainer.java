// Stand-in for Titanium's BasicAddonContainer (com.hrznstudio.titanium.container): the menu a Titanium tile opens, holding the tile and its locator;
// the client's copy locates the tile in the client's level.
package com.hrznstudio.titanium.container;

import com.hrznstudio.titanium.Titanium;
import com.hrznstudio.titanium.network.locator.LocatorFactory;
import com.hrznstudio.titanium.network.locator.LocatorInstance;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BasicAddonContainer extends AbstractContainerMenu {
    private final Object provider;
    private final LocatorInstance locatorInstance;

    public BasicAddonContainer(Object provider, LocatorInstance locatorInstance, int containerId) {
        super(Titanium.ADDON_CONTAINER.get(), containerId);
        this.provider = provider;
        this.locatorInstance = locatorInstance;
    }

    /** The client's copy, read from the locator the server wrote when it opened the menu. */
    public BasicAddonContainer(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(LocatorFactory.readPacketBuffer(buffer), inventory.player, containerId);
    }

    private BasicAddonContainer(LocatorInstance locatorInstance, Player player, int containerId) {
        this(locatorInstance.locale(player).orElse(null), locatorInstance, containerId);
    }

    public Object getProvider() { return provider; }

    public LocatorInstance getLocatorInstance() { return locatorInstance; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return provider instanceof BlockEntity tile && !tile.isRemoved(); }
}

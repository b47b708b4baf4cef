// Stand-in for Minecraft's MenuScreens (net.minecraft.client.gui.screens): how a menu type's screen is constructed.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    // U is bounded by Screen only (not also MenuAccess<T>): with the intersection bound javac cannot type the mod's
    // implicit lambda (menu, inv, title) -> new RemoteIndexerScreen(...) passed to RegisterMenuScreensEvent.register.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}

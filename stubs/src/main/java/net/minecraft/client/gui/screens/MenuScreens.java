// Stand-in for Minecraft's MenuScreens (net.minecraft.client.gui.screens): how a menu type's screen is constructed.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class MenuScreens {
    /** Opens the screen registered for the type (RegisterMenuScreensEvent) on the client's copy of the menu; without one nothing opens. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) ModLoader.event(RegisterMenuScreensEvent.class).getScreens().get(type);
        if (constructor == null) return;
        T menu = type.create(containerId, mc.player.getInventory(), extraData);
        Screen screen = constructor.create(menu, mc.player.getInventory(), title);
        mc.player.containerMenu = menu;
        mc.setScreen(screen);
    }

    // U is bounded by Screen only (not also MenuAccess<T>): with the intersection bound javac cannot type the mod's
    // implicit lambda (menu, inv, title) -> new RemoteIndexerScreen(...) passed to RegisterMenuScreensEvent.register.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}

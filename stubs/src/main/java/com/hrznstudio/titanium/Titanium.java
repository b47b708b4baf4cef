// Stand-in for Titanium's main class (com.hrznstudio.titanium): its message channel and the menu type of its tiles' containers, with their screen on the client.
package com.hrznstudio.titanium;

import com.hrznstudio.titanium.client.screen.container.BasicAddonScreen;
import com.hrznstudio.titanium.container.BasicAddonContainer;
import com.hrznstudio.titanium.network.NetworkHandler;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class Titanium {
    public static final String MODID = "titanium";
    public static final NetworkHandler NETWORK = new NetworkHandler(MODID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredHolder<MenuType<?>, MenuType<BasicAddonContainer>> ADDON_CONTAINER =
            MENUS.register("addon_container", () -> IMenuTypeExtension.create(BasicAddonContainer::new));

    public Titanium(IEventBus modBus) {
        MENUS.register(modBus);
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(ADDON_CONTAINER.get(), BasicAddonScreen::new)); // client only
    }
}

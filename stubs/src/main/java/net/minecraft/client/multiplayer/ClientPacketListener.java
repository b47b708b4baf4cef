// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client's side of the connection in play.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }
    public void send(CustomPacketPayload payload) { connection.send(payload, false); }

    /** The server opened a menu: the screen bound to its type opens on a copy read from the extra data's bytes. */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, byte[] extraData) {
        Minecraft mc = Minecraft.getInstance();
        MenuScreens.create(type, mc, containerId, title, new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(extraData), mc.level.registryAccess()));
    }

    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = menu(containerId);
        // Minecraft also handles the carried-stack and player-inventory ids and passes the
        // packet's state id; this stub updates only the open menu, with state id 0.
        if (menu != null) menu.setItem(slot, 0, stack);
    }

    public void handleContainerSetData(int containerId, int id, int value) {
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) menu.setData(id, value);
    }

    private static AbstractContainerMenu menu(int containerId) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.containerMenu != null && mc.player.containerMenu.containerId == containerId ? mc.player.containerMenu : null;
    }
}

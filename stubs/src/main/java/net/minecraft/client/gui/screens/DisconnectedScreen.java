// Stand-in for Minecraft's DisconnectedScreen (net.minecraft.client.gui.screens): shown when the connection ends, with its reason.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Component reason;

    public DisconnectedScreen(Component reason) {
        super(Component.translatable("disconnect.lost"));
        this.reason = reason;
    }

    public Component getReason() { return reason; }
}

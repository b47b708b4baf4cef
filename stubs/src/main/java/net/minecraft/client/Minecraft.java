// Stand-in for Minecraft's Minecraft client class (net.minecraft.client): the client singleton with its player, level, open screen and font.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ClientPacketListener connection;
    private final Map<String, String> modVersions = new HashMap<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    /** Host setting: this client has that version of the mod installed (null: the server's); it reports it when it next connects. */
    public void setModVersion(String modId, String version) { if (version == null) modVersions.remove(modId); else modVersions.put(modId, version); }
    public Map<String, String> modVersions() { return modVersions; }

    /** Leaves the server (the player quits to the title screen). */
    public void disconnect() {
        if (connection != null) connection.getConnection().disconnect(net.minecraft.network.chat.Component.translatable("multiplayer.disconnect.quitting"));
        setScreen(null);
    }

    /** One client tick: the level's block entities (new ones load), the open screen, then ClientTickEvent.Post (where mods read their key mappings' clicks). */
    public void tick() {
        if (level != null) level.tickBlockEntities();
        if (screen != null) screen.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
    }

    /** One frame: the open screen drawn with the mouse at (mouseX, mouseY), then ScreenEvent.Render.Post; returns what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        if (screen == null) return graphics;
        screen.render(graphics, mouseX, mouseY, 0F);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Render.Post(screen, graphics));
        return graphics;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }
}

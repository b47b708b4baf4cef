// Stand-in for Titanium's ButtonComponent (com.hrznstudio.titanium.component.button): a GUI button with a server action.
package com.hrznstudio.titanium.component.button;

import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class ButtonComponent {
    private final int posX;
    private final int posY;
    private final int sizeX;
    private final int sizeY;
    private int id;
    private BiConsumer<Player, CompoundTag> serverPredicate = (player, compound) -> {};

    public ButtonComponent(int posX, int posY, int sizeX, int sizeY) {
        this.posX = posX;
        this.posY = posY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    public ButtonComponent setId(int id) { this.id = id; return this; }

    public int getId() { return id; }

    public boolean isMouseOver(double x, double y) { return x >= posX && x < posX + sizeX && y >= posY && y < posY + sizeY; }

    /**
     * This is always a no-op here, since nothing can set serverPredicate; Titanium lets one be
     * set.
     */
    public void onServerClick(Player player, CompoundTag compound) { serverPredicate.accept(player, compound); }
}

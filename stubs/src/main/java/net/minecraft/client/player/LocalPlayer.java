// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player controlled by this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    /** Closes the menu here and tells the server, which closes the player's menu there. */
    @Override
    public void closeContainer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.getConnection().getPlayer().closeContainer();
        super.closeContainer();
    }
}

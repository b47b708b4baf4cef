/*
 * Before a ReplicationTerminalScreen refreshes its tanks, this makes sure CLIENT_MATTER_STORAGE
 * holds a map for the terminal's network. An empty HashMap is created only when no entry is
 * present, so data that has already synced is kept.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.packet.MatterFluidSyncPacket;

import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ensures the client matter storage has an (possibly empty) entry for the
 * terminal's network before the tanks are refreshed.
 */
@Mixin(ReplicationTerminalScreen.class)
public class ReplicationTerminalScreenMixin {

    @Inject(method = "refreshTanks", at = @At("HEAD"), remap = false)
    private void repindex$emptyMatter(CallbackInfo callback) {
        ReplicationTerminalContainer container = ((ReplicationTerminalScreen) (Object) this).getMenu();
        // If the menu or its network id is null, the empty string is used, so the lookup still has
        // a key.
        String network = (container != null && container.getNetwork() != null) ? container.getNetwork() : "";
        MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.computeIfAbsent(network, key -> new HashMap<>());
    }

}

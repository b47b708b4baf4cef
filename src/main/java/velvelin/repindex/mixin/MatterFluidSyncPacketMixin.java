/*
 * Refreshes the remote indexer's tank display whenever a matter fluid sync packet is handled. The
 * refresh is queued after the packet's own handling returns.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.packet.MatterFluidSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.client.RemoteIndexerScreen;

@Mixin(MatterFluidSyncPacket.class)
public class MatterFluidSyncPacketMixin {

    @Inject(method = "handleMessage", at = @At("RETURN"), remap = false)
    private void repindex$refreshRemoteTanks(IPayloadContext ctx, CallbackInfo ci) {
        // The open screen is read inside the queued task, so the check sees the screen current
        // when the work runs, not when the packet arrived.
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof RemoteIndexerScreen indexer) {
                indexer.refreshTanks();
            }
        });
    }
}

/*
 * Rebuilds HasMatterTagClient from the client's matter data whenever a replication calculation
 * packet is handled.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.packet.ReplicationCalculationPacket;

import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.client.HasMatterTagClient;

@Mixin(ReplicationCalculationPacket.class)
public class ReplicationCalculationPacketMixin {

    /**
     * TAIL makes the rebuild run after the original handle method has returned.
     */
    @Inject(method = "handle", at = @At("TAIL"), remap = false)
    private void repindex$fillHasMatter(IPayloadContext ctx, CallbackInfo ci) {
        HasMatterTagClient.rebuildFromClientMatter();
    }
}

/*
 * Replaces client handling of pattern sync packets so that the chunked sends from
 * MatterNetworkPatternSyncMixin are merged. Storage is keyed by network and then by holder
 * position: an empty packet resets the list and a non-empty packet appends to it. Afterwards an
 * open replication terminal or remote indexer screen is refreshed. The original handler is always
 * cancelled.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.buuz135.replication.packet.PatternSyncStoragePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.client.RemoteIndexerScreen;

@Mixin(PatternSyncStoragePacket.class)
public class PatternSyncStoragePacketMixin {

    @Inject(method = "handleMessage", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$mergeChunks(IPayloadContext ctx, CallbackInfo ci) {
        PatternSyncStoragePacket self = (PatternSyncStoragePacket) (Object) this;
        ctx.enqueueWork(() -> {
            // The inner map for a network is created the first time any of its positions is seen.
            HashMap<Long, List<ItemStack>> perPos = PatternSyncStoragePacket.CLIENT_PATTERN_STORAGE.computeIfAbsent(self.network, k -> new HashMap<>());
            // A packet with null pattern data is treated as empty, so it resets the position.
            List<ItemStack> incoming = self.patterns != null && self.patterns.patterns != null ? self.patterns.patterns : List.of();
            // An empty packet resets the position, non-empty ones append a chunk
            if (incoming.isEmpty()) {
                perPos.put(self.position, new ArrayList<>());
            } else {
                // A chunk that arrives with no prior reset still creates the list instead of being
                // dropped.
                perPos.computeIfAbsent(self.position, k -> new ArrayList<>()).addAll(incoming);
            }

            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof ReplicationTerminalScreen terminal) {
                terminal.refreshPatterns();
            }
            // The screen is read again before the second check, so the remote indexer is matched
            // against whichever screen is current at that point.
            screen = Minecraft.getInstance().screen;
            if (screen instanceof RemoteIndexerScreen indexer) {
                indexer.refreshPatterns();
            }
        });
        ci.cancel();
    }
}

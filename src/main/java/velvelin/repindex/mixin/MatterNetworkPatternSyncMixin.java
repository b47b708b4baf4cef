/*
 * Replaces the single pattern sync packet for a holder with a reset packet followed by chunks of
 * at most 64 pattern stacks. PatternSyncStoragePacketMixin on the client treats an empty packet as
 * a reset and each non-empty one as an append. Both sides must keep this protocol for the client
 * list to be correct.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.Replication;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.packet.PatternSyncStoragePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MatterNetwork.class)
public class MatterNetworkPatternSyncMixin {

    /**
     * The maximum number of pattern stacks carried by one packet.
     */
    private static final int PATTERN_CHUNK = 64;

    @Inject(method = "sendPatternSyncPacket", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$splitPatternSync(ServerPlayer player, IMatterPatternHolder holder, BlockPos holderPosition, CallbackInfo ci) {
        List<MatterPattern> patterns = holder.getPatterns(player.level(), holder);
        List<ItemStack> stacks = new ArrayList<>(patterns.size());
        for (MatterPattern pattern : patterns) {
            stacks.add(pattern.getStack());
        }

        MatterNetwork self = (MatterNetwork) (Object) this;
        long pos = holderPosition.asLong();
        String networkId = self.getId();

        // An empty packet first clears the client's list for this position; chunks are then appended
        Replication.NETWORK.sendTo(new PatternSyncStoragePacket(networkId, pos, List.of()), player);

        // For example, 150 stacks are sent as slices 0–64, 64–128 and 128–150, three packets after
        // the reset. Zero patterns sends only the reset, which leaves the client list empty.
        for (int i = 0; i < stacks.size(); i += PATTERN_CHUNK) {
            int end = Math.min(i + PATTERN_CHUNK, stacks.size());
            // subList is a view, so each chunk is copied into its own ArrayList before going into
            // a packet.
            Replication.NETWORK.sendTo(
                    new PatternSyncStoragePacket(
                            networkId,
                            pos,
                            new ArrayList<>(stacks.subList(i, end))
                    ),
                    player
            );
        }

        // Cancelling prevents the original method from also sending the full list as one packet.
        ci.cancel();
    }
}

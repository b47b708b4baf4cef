/*
 * Client request to start a replication task from the remote indexer menu, holding an amount, an
 * item stack and a parallel flag. On the main thread the handler checks the sender's open menu,
 * its indexer, the amount, the stack, the attached network and the server level, then the owner's
 * pattern library. It then stores a new task in the network's pending tasks and tracks it in
 * RemoteIndexerDeliveries, so finished items can be given to the sender.
 */
package velvelin.repindex.network;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.menu.RemoteIndexerMenu;

public record RemoteTaskCreatePayload(int amount, ItemStack stack, boolean parallel) implements CustomPacketPayload {
    public static final Type<RemoteTaskCreatePayload> TYPE = new Type<>(RepindexNetwork.id("remote_task_create"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteTaskCreatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.amount());
                ItemStack.STREAM_CODEC.encode(buf, payload.stack());
                buf.writeBoolean(payload.parallel());
            },
            buf -> new RemoteTaskCreatePayload(buf.readVarInt(), ItemStack.STREAM_CODEC.decode(buf), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RemoteTaskCreatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The request is honoured only while the sender has the remote indexer menu open. The
            // indexer comes from that menu, never from the packet.
            if (!(player.containerMenu instanceof RemoteIndexerMenu menu)) {
                return;
            }
            IdentificationIndexerBlockEntity indexer = menu.indexer();
            // A missing indexer, an amount of zero or less, or an empty stack ends the request;
            // for example, amount 0 creates nothing.
            if (indexer == null || payload.amount() <= 0 || payload.stack().isEmpty()) {
                return;
            }

            MatterNetwork network = indexer.getAttachedNetwork();
            // Without a server level and an attached network, the request ends with no task and no
            // message.
            if (indexer.getLevel() instanceof ServerLevel level && network != null) {
                PlayerPatternLibraryData library = PlayerPatternLibraryData.get(level.getServer(), indexer.getOwner());
                // Only patterns the indexer's owner has completed may be ordered remotely.
                if (library == null || indexer.getOwner() == null || !library.isComplete(indexer.getOwner(), payload.stack())) {
                    return;
                }
                // The pattern stack is copied with count 1, so the requested quantity lives only
                // in amount. The parallel flag picks MULTIPLE over SINGLE mode, and the indexer's
                // position is passed as the task's position.
                ReplicationTask task = new ReplicationTask(
                        payload.stack().copyWithCount(1),
                        payload.amount(),
                        payload.parallel() ? IReplicationTask.Mode.MULTIPLE : IReplicationTask.Mode.SINGLE,
                        indexer.getBlockPos(),
                        false
                );
                // The task is stored under its UUID in string form.
                network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
                // onTaskValueChanged is called only after the task is in the pending map, so the
                // task is already stored when the network is told.
                network.onTaskValueChanged(task, level);
                // Linking the task UUID to the sender lets RemoteIndexerDeliveries.tryGive hand
                // each finished item to this player.
                RemoteIndexerDeliveries.track(task.getUuid(), player.getUUID());
            }
        });
    }
}

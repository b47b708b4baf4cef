/*
 * Reorders matter holders inside two ReplicationTask methods, leaving the choice of order to
 * MatterHolderOrder. In storeMatterStacksFor, the comparator passed to Stream.sorted is discarded
 * and MatterHolderOrder.extractSuppliers is used instead. In checkHasEnough, the holder list from
 * the network is passed through MatterHolderOrder.sortedHolderElements before it is read.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import velvelin.repindex.compat.MatterHolderOrder;

/**
 * Replaces the holder ordering used when extracting matter and when checking
 * whether enough matter is available with the order from MatterHolderOrder.
 */
@Mixin(ReplicationTask.class)
public class ReplicationTaskCellPriorityMixin {

    /**
     * This matches every Stream.sorted(Comparator) call in storeMatterStacksFor. remap is off, so
     * the method name is matched as written.
     */
    @Redirect(method = "storeMatterStacksFor", at = @At(value = "INVOKE",
            target = "Ljava/util/stream/Stream;sorted(Ljava/util/Comparator;)Ljava/util/stream/Stream;"),
            remap = false)
    private Stream<IMatterTanksSupplier> repindex$preferCellExtract(Stream<IMatterTanksSupplier> stream, Comparator<? super IMatterTanksSupplier> ignored) {
        return stream.sorted(MatterHolderOrder.extractSuppliers());
    }

    @Redirect(method = "checkHasEnough", at = @At(value = "INVOKE",
            target = "Lcom/buuz135/replication/network/MatterNetwork;getMatterStacksHolders()Ljava/util/List;"),
            remap = false)
    private List<NetworkElement> repindex$preferCellCheck(MatterNetwork network) {
        // The network still supplies the holders, and only their order comes from
        // MatterHolderOrder.
        return MatterHolderOrder.sortedHolderElements(network.getMatterStacksHolders());
    }
}

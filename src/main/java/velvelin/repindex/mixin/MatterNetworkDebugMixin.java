/*
 * Logs a debug dump of a matter network at the end of its update: counts of suppliers and holders,
 * then each element's block entity and tanks. It runs only when debugging is enabled, only on the
 * server, and only on game ticks divisible by 100. It also requires at least one loaded holder in
 * this level to be a bulk tank. The dump helper walks each list, reading tanks through the
 * supplier or consumer interface that matches the list.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.RepindexDebug;
import velvelin.repindex.block.BulkMatterTankBlockEntity;

@Mixin(MatterNetwork.class)
public class MatterNetworkDebugMixin {

    @Shadow private List<NetworkElement> matterStacksSuppliers;
    @Shadow private List<NetworkElement> matterStacksHolders;

    @Inject(method = "update", at = @At("TAIL"), remap = false)
    private void repindex$dumpNetwork(Level level, CallbackInfo ci) {
        // For example, game time 200 dumps and 250 does not, which gives one dump per 100 ticks.
        if (!RepindexDebug.enabled() || level.isClientSide || level.getGameTime() % 100 != 0) {
            return;
        }

        // Only dump networks that contain at least one loaded bulk tank
        boolean interesting = false;
        // Only the holders list is searched for a bulk tank. A network whose bulk tanks appear
        // only as suppliers is not dumped.
        for (NetworkElement holder : matterStacksHolders) {
            if (holder.getLevel() == level && level.isLoaded(holder.getPos())
                    && level.getBlockEntity(holder.getPos()) instanceof BulkMatterTankBlockEntity) {
                interesting = true;
                break;
            }
        }
        if (!interesting) return;

        RepindexDebug.log("network dump id=%s suppliers=%s holders=%s", ((MatterNetwork) (Object) this).getId(), matterStacksSuppliers.size(), matterStacksHolders.size());
        dump("supplier", matterStacksSuppliers, level, true);
        dump("holder", matterStacksHolders, level, false);
    }

    /**
     * Logs one line per tank for every element in the given list that is in this level and at a
     * loaded position. The supplier flag picks which interface is asked for tanks.
     */
    private void dump(String label, List<NetworkElement> elements, Level level, boolean supplier) {
        for (NetworkElement element : elements) {
            // Elements belonging to another level or sitting at an unloaded position are skipped
            // silently.
            if (element.getLevel() != level || !level.isLoaded(element.getPos())) continue;

            BlockEntity blockEntity = level.getBlockEntity(element.getPos());
            // A loaded position with no block entity is logged as missing rather than skipped.
            if (blockEntity == null) {
                RepindexDebug.log("  %s %s missing BE", label, RepindexDebug.pos(element.getPos()));
                continue;
            }

            String className = blockEntity.getClass().getSimpleName();
            // The list starts empty, so a block entity that lacks the interface matching this list
            // is reported as no-tanks.
            List<? extends IMatterTank> tanks = List.of();
            if (supplier && blockEntity instanceof IMatterTanksSupplier tankSupplier) {
                tanks = tankSupplier.getTanks();
            } else if (!supplier && blockEntity instanceof IMatterTanksConsumer tankConsumer) {
                tanks = tankConsumer.getTanks();
            }

            if (tanks.isEmpty()) {
                RepindexDebug.log("  %s %s %s no-tanks", label, RepindexDebug.pos(element.getPos()), className);
                continue;
            }

            // The index i labels each tank so that several tanks on one block entity can be told
            // apart in the log.
            for (int i = 0; i < tanks.size(); i++) {
                IMatterTank tank = tanks.get(i);
                RepindexDebug.log("  %s %s %s tank%s empty=%s matter=%s cap=%s wrapper=%s",
                        label,
                        RepindexDebug.pos(element.getPos()),
                        className,
                        i,
                        tank.getMatter().isEmpty(),
                        RepindexDebug.matter(tank.getMatter()),
                        tank.getCapacity(),
                        tank.getClass().getSimpleName());
            }
        }
    }
}

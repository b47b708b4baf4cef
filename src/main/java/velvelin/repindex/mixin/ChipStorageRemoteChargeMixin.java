/*
 * Two hooks on chip storage tiles share the shadowed chips inventory: the constructor hook
 * replaces its input filter, and the server-tick tail walks its slots to top up remote indexer
 * items from the matter network at the tile's position. Both skip the indexer tile. Energy is
 * first extracted in simulation, the item then takes what it can, and only what it took is drawn
 * for real. A sync follows when any slot changed.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.item.RemoteIndexerEnergy;
import velvelin.repindex.item.RemoteIndexerItem;

/** Lets chip storages other than the indexer accept remote indexer items
 *  and charges them each tick from the attached matter network's energy. */
@Mixin(ChipStorageBlockEntity.class)
public abstract class ChipStorageRemoteChargeMixin {

    @Shadow private SidedInventoryComponent<ChipStorageBlockEntity> chips;

    /** Widens the chip slot filter to also accept remote indexer items. */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void repindex$acceptRemote(CallbackInfo ci) {
        // The indexer tile keeps the filter its own constructor set.
        if ((Object) this instanceof IdentificationIndexerBlockEntity) return;
        // The new filter replaces whatever filter the constructor installed, accepting pattern
        // holders plus remote items.
        chips.setInputFilter((stack, slot) ->
                stack.getItem() instanceof IMatterPatternHolder
                        || RemoteIndexerItem.isRemote(stack));
    }

    @Inject(method = "serverTick", at = @At("TAIL"), remap = false)
    private void repindex$chargeRemote(Level level, BlockPos pos, BlockState state,
                                       ChipStorageBlockEntity be, CallbackInfo ci) {
        if (level == null || level.isClientSide || (Object) this instanceof IdentificationIndexerBlockEntity) return;
        MatterNetwork net = attachedNetwork(level, pos);
        if (net == null || net.getEnergyStorage() == null) return;

        boolean changed = false;
        for (int i = 0; i < chips.getSlots(); i++) {
            ItemStack st = chips.getStackInSlot(i);
            if (!RemoteIndexerItem.isRemote(st)) continue;
            // Room is capacity minus stored charge; with a capacity of 1000 and 700 stored, room
            // is 300.
            int room = RemoteIndexerEnergy.CAPACITY
                    - RemoteIndexerEnergy.get(st);
            if (room <= 0) continue;
            // Caps the request at the per-tick receive limit; with room 300 and a limit of 100,
            // 100 is requested.
            int want = Math.min(room, RemoteIndexerEnergy.MAX_RECEIVE);
            // Passing true only simulates: it reports what the network could give without removing
            // anything.
            int got = net.getEnergyStorage().extractEnergy(want, true);
            if (got <= 0) continue;
            // Charges the item for real and returns the amount accepted, which may be less than
            // offered.
            int fed = RemoteIndexerEnergy.receive(st, got, false);
            if (fed > 0) {
                // Draws only the accepted amount, so energy the item did not take stays in the
                // network.
                net.getEnergyStorage().extractEnergy(fed, false);
                // Writes the modified stack back into its slot so the inventory records the
                // change.
                chips.setStackInSlot(i, st);
                changed = true;
            }
        }
        // At most one sync per tick, and only when some slot was charged.
        if (changed) be.syncObject(chips);
    }

    /**
     * Returns the matter network owning the element at pos, or null when there is no manager, no
     * element, or a network of another type.
     */
    private static MatterNetwork attachedNetwork(Level level, BlockPos pos) {
        NetworkManager nm = NetworkManager.get(level);
        if (nm == null) return null;
        NetworkElement el = nm.getElement(pos);
        if (el != null && el.getNetwork() instanceof MatterNetwork mn) return mn;
        return null;
    }
}

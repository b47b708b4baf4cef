package velvelin.repindex.item;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.util.NumberUtils;
import com.buuz135.replication.util.ReplicationTags;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import velvelin.repindex.compat.MatterHolderOrder;

/**
 * Helpers behind the Remote Indexer's Disintegrate mode: per-item matter lookup and insertion of that
 * matter into a network's tanks, either simulated or executed.
 */
public final class RemoteDisintegrator {

    private RemoteDisintegrator() {
    }

    /** Status codes of the disintegrate mode. */
    public static final int STATUS_READY = 0;
    public static final int STATUS_NO_POWER = 1;
    public static final int STATUS_TANKS_FULL = 2;
    public static final int STATUS_NO_MATTER = 3;

    /** Whether the item yields any matter; false until matter values are calculated. */
    public static boolean canGrind(ItemStack stack) {
        // Same conditions as matterOf. This is false before calculation finishes and for items
        // with no positive yield.
        return !matterOf(stack).isEmpty();
    }

    /**
     * The matter yield of one item, each amount rounded up with NumberUtils.customCeil and zero amounts
     * skipped. Empty for empty stacks, CANT_BE_DISINTEGRATED items, items without a matter compound, and
     * while matter values are not CALCULATED.
     */
    public static List<MatterStack> matterOf(ItemStack stack) {
        List<MatterStack> out = new ArrayList<>();
        if (stack.isEmpty() || stack.is(ReplicationTags.CANT_BE_DISINTEGRATED)) return out;
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) return out;
        MatterCompound compound = ReplicationCalculation.getMatterCompound(stack);
        if (compound == null) return out;
        for (MatterValue value : compound.getValues().values()) {
            // customCeil rounds up. Amounts still zero or below after rounding are dropped.
            double amount = NumberUtils.customCeil(value.getAmount());
            if (amount > 0) out.add(new MatterStack(value.getMatter(), amount));
        }
        return out;
    }

    /**
     * Inserts every stack into the network's tanks, first into tanks already holding the same matter, then
     * into empty ones. With {@code execute=false} the fills are only simulated, and amounts claimed by
     * earlier simulated fills are subtracted per tank. Returns false if there is nothing to insert, no tank,
     * or any stack does not fit completely.
     */
    public static boolean insertAll(MatterNetwork network, List<MatterStack> cost, boolean execute) {
        // An item with no yield is never reported as inserted.
        if (cost.isEmpty()) return false;
        List<IMatterTank> tanks = networkTanks(network);
        if (tanks.isEmpty()) return false;
        // Keyed by tank identity, so tanks that compare equal keep separate reservations. Entries
        // are written only while simulating.
        Map<IMatterTank, Double> planned = new IdentityHashMap<>();
        for (MatterStack part : cost) {
            double remaining = part.getAmount();
            // Tanks already holding this matter are filled before any empty tank is claimed.
            remaining = fillMatching(tanks, planned, part, remaining, execute);
            remaining = fillEmpty(tanks, planned, part, remaining, execute);
            // The 1E-4 tolerance absorbs floating-point leftovers. When executing, parts filled
            // before this one stay in their tanks.
            if (remaining > 1E-4) return false;
        }
        return true;
    }

    /** Fills tanks that already hold the same matter. */
    private static double fillMatching(List<IMatterTank> tanks, Map<IMatterTank, Double> planned,
        MatterStack part, double remaining, boolean execute) {
        for (IMatterTank tank : tanks) {
            if (remaining <= 0) break;
            // Holding the same matter is not enough on its own; the tank must also accept it.
            if (!tank.getMatter().isEmpty() && tank.getMatter().isMatterEqual(part) && tank.isMatterValid(part))
                remaining = take(tank, planned, part, remaining, execute);
        }
        return remaining;
    }

    /** Fills empty tanks that accept the matter. */
    private static double fillEmpty(List<IMatterTank> tanks, Map<IMatterTank, Double> planned,
        MatterStack part, double remaining, boolean execute) {
        for (IMatterTank tank : tanks) {
            if (remaining <= 0) break;
            // Empty tanks are tried in list order, so earlier holders are claimed first. An empty
            // tank that an earlier simulated part claimed will hold that other matter, so it is passed by.
            if (tank.getMatter().isEmpty() && !planned.containsKey(tank) && tank.isMatterValid(part))
                remaining = take(tank, planned, part, remaining, execute);
        }
        return remaining;
    }

    private static double take(IMatterTank tank, Map<IMatterTank, Double> planned,
        MatterStack part, double remaining, boolean execute) {
        // The chunk carries the part's matter type with the amount not yet placed.
        MatterStack chunk = new MatterStack(part, remaining);
        double accepted = tank.fill(chunk, execute ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE);
        if (!execute) { // credit our own earlier SIMULATE reservations back out of the library's headroom answer
            double reserved = planned.getOrDefault(tank, 0.0);
            // Say a tank has 100 of headroom and 60 is already reserved. The simulated fill still
            // answers 100, so only 40 is credited. The result is clamped at zero.
            accepted = Math.max(0, accepted - reserved);
            if (accepted > 0) planned.put(tank, reserved + accepted);
        }
        return remaining - accepted;
    }

    /** Tanks of all the network's insert holders in MatterHolderOrder; empty without a network. */
    private static List<IMatterTank> networkTanks(MatterNetwork network) {
        List<IMatterTank> tanks = new ArrayList<>();
        if (network == null) return tanks;
        // Tank order, and with it fill priority, follows MatterHolderOrder.insertHolders.
        for (IMatterTanksConsumer consumer : MatterHolderOrder.insertHolders(network))
            tanks.addAll(consumer.getTanks());
        return tanks;
    }
}

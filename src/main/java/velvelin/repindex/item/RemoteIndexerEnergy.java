package velvelin.repindex.item;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

import velvelin.repindex.RepindexRegistry;

/**
 * Remote Indexer energy storage backed by the {@link RepindexRegistry#REMOTE_ENERGY} data component.
 * Static helpers work on the stack directly; the instance form wraps them as an IEnergyStorage.
 */
public final class RemoteIndexerEnergy implements IEnergyStorage {

    /** Internal battery capacity. */
    public static final int CAPACITY = 500_000;
    /** Max RF accepted per insert call. */
    public static final int MAX_RECEIVE = 5_000_000;

    /** RF drawn per disintegrated item. */
    public static final int DISINTEGRATE_COST = 1_500;
    /** Ticks per disintegrated item. */
    public static final int DISINTEGRATE_TICKS = 30;

    private final ItemStack stack;

    /**
     * Reads and writes go to this stack's component at call time.
     */
    public RemoteIndexerEnergy(ItemStack stack) {
        this.stack = stack;
    }

    public static int get(ItemStack stack) {
        Integer stored = stack.get(RepindexRegistry.REMOTE_ENERGY.get());
        // A missing component reads as 0. Stored values outside 0..CAPACITY are clamped when read.
        return stored == null ? 0 : Mth.clamp(stored, 0, CAPACITY);
    }

    public static void set(ItemStack stack, int energy) {
        // Writes are clamped the same way, so the component stays within 0..CAPACITY.
        stack.set(RepindexRegistry.REMOTE_ENERGY.get(), Mth.clamp(energy, 0, CAPACITY));
    }

    /** Simulated or executed receive; returns the amount actually accepted. */
    public static int receive(ItemStack stack, int maxReceive, boolean simulate) {
        // Zero or negative offers accept nothing and leave the stack untouched.
        if (maxReceive <= 0) return 0;
        int current = get(stack);
        // MAX_RECEIVE is above CAPACITY, so remaining room is the real limit. With 499,000 stored,
        // an offer of 10,000 accepts 1,000.
        int accepted = Math.min(CAPACITY - current, Math.min(MAX_RECEIVE, maxReceive));
        if (!simulate && accepted > 0) set(stack, current + accepted);
        return accepted;
    }

    /** Simulated or executed extract; returns the amount actually drawn. */
    public static int extract(ItemStack stack, int maxExtract, boolean simulate) {
        if (maxExtract <= 0) return 0;
        int current = get(stack);
        // Never draws more than is stored. With 1,000 stored, a request of 1,500 draws 1,000.
        int drawn = Math.min(current, maxExtract);
        if (!simulate && drawn > 0) set(stack, current - drawn);
        return drawn;
    }

    /** Whether the battery can pay a single disintegrated item. */
    public static boolean hasCost(ItemStack stack) {
        // The battery needs at least DISINTEGRATE_COST, 1,500 RF, for one item.
        return get(stack) >= DISINTEGRATE_COST;
    }

    // --- IEnergyStorage capability view ---

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        return receive(stack, maxReceive, simulate);
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        return extract(stack, maxExtract, simulate);
    }

    @Override
    public int getEnergyStored() {
        return get(stack);
    }

    @Override
    public int getMaxEnergyStored() {
        return CAPACITY;
    }

    @Override
    public boolean canExtract() {
        // Follows the current charge: false when empty.
        return get(stack) > 0;
    }

    @Override
    public boolean canReceive() {
        // False once the battery is full.
        return get(stack) < CAPACITY;
    }
}

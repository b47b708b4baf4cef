/*
 * Orders a matter network's holders so insertion and extraction visit them in a fixed sequence:
 * first by a rank (virtual, bulk tank, stock tank, void sink), then by each holder's priority.
 * Each network element is resolved to the block entity at its position, and rank and priority are
 * read from that object. Insertion tries higher priority first in every rank; extraction does the
 * same except for stock tanks, which drain lowest priority first.
 */
package velvelin.repindex.compat;

import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.compat.apprep.AppRepConnector;

/** Deterministic ordering of matter holders on a network for insertion and extraction. */
public final class MatterHolderOrder {
    /**
     * Lower rank sorts earlier in both directions, so void sinks come last and virtual holders
     * first.
     */
    private static final int RANK_VIRTUAL = 0;
    private static final int RANK_BULK = 1;
    private static final int RANK_STOCK = 2;
    private static final int RANK_VOID = 3;

    /**
     * Negating the priority puts higher priorities first within a rank; consumers at priority 10
     * and 3 are tried 10 then 3.
     */
    private static final Comparator<IMatterTanksConsumer> INSERT = Comparator
            .<IMatterTanksConsumer>comparingInt(MatterHolderOrder::rank)
            .thenComparingInt(holder -> -priority(holder));
    /**
     * Stock tanks sort by ascending priority here, so stock tanks at 3 and 10 drain the 3 first,
     * while other ranks drain 10 first.
     */
    private static final Comparator<IMatterTanksSupplier> EXTRACT = Comparator
            .<IMatterTanksSupplier>comparingInt(MatterHolderOrder::rank)
            .thenComparingInt(holder -> rank(holder) == RANK_STOCK ? priority(holder) : -priority(holder));
    /**
     * Same key as EXTRACT applied to elements; an element that is null, levelless or unloaded
     * resolves to null, which ranks as stock with priority 0.
     */
    private static final Comparator<NetworkElement> EXTRACT_ELEMENT = Comparator
            .comparingInt((NetworkElement element) -> rank(tile(element)))
            .thenComparingInt(element -> {
                Object holder = tile(element);
                return rank(holder) == RANK_STOCK
                        ? priority(holder) : -priority(holder);
            });

    private MatterHolderOrder() {}

    public static Comparator<IMatterTanksConsumer> insertConsumers() { return INSERT; }
    public static Comparator<IMatterTanksSupplier> extractSuppliers() { return EXTRACT; }

    /**
     * A null network gives an empty list; unloaded elements and block entities that are not
     * suppliers are dropped before sorting.
     */
    public static List<IMatterTanksSupplier> extractHolders(MatterNetwork network) {
        List<IMatterTanksSupplier> holders = new ArrayList<>();
        if (network == null) return holders;
        for (NetworkElement element : network.getMatterStacksHolders()) {
            if (tile(element) instanceof IMatterTanksSupplier supplier) holders.add(supplier);
        }
        holders.sort(EXTRACT);
        return holders;
    }

    /**
     * A holder implementing both interfaces appears here and in extractHolders.
     */
    public static List<IMatterTanksConsumer> insertHolders(MatterNetwork network) {
        List<IMatterTanksConsumer> holders = new ArrayList<>();
        if (network == null) return holders;
        for (NetworkElement element : network.getMatterStacksHolders()) {
            if (tile(element) instanceof IMatterTanksConsumer consumer) holders.add(consumer);
        }
        holders.sort(INSERT);
        return holders;
    }

    /**
     * Sorts a copy so the caller's list keeps its order; unlike extractHolders, no element is
     * dropped.
     */
    public static List<NetworkElement> sortedHolderElements(List<NetworkElement> holders) {
        List<NetworkElement> copy = new ArrayList<>(holders);
        copy.sort(EXTRACT_ELEMENT);
        return copy;
    }

    public static boolean isVirtual(Object holder) { return rank(holder) == RANK_VIRTUAL; }

    /**
     * Reads a block entity only at a loaded position in an existing level; every other case yields
     * null.
     */
    private static Object tile(NetworkElement element) {
        return element == null || element.getLevel() == null || !element.getLevel().isLoaded(element.getPos())
                ? null : element.getLevel().getBlockEntity(element.getPos());
    }

    /**
     * The bulk test runs before the base tank test, so a holder matching both is bulk; an AppRep
     * host ranks virtual before the void check, and anything unmatched, including null, falls back
     * to stock.
     */
    private static int rank(Object holder) {
        if (holder instanceof BulkMatterTankBlockEntity) return RANK_BULK;
        if (holder instanceof BaseMatterTankBlockEntity) return RANK_STOCK;
        if (holder instanceof BlockEntity be && AppRepConnector.INSTANCE.isHost(be)) return RANK_VIRTUAL;
        if (isVoidSink(holder)) return RANK_VOID;
        // Holders exposing both supplier and consumer are treated as virtual.
        if (holder instanceof IMatterTanksSupplier && holder instanceof IMatterTanksConsumer) return RANK_VIRTUAL;
        return RANK_STOCK;
    }

    /**
     * Matches by text: the class name first, then the block's registry namespace and path, so a
     * block whose path contains "void" or "overflow" counts as a void sink.
     */
    private static boolean isVoidSink(Object holder) {
        if (!(holder instanceof BlockEntity be)) return false;
        String name = be.getClass().getName();
        if (name.contains("MatterVoid") || name.contains("VoidTank") || name.contains("VoidMatter")) return true;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
        if (id == null) return false;
        String ns = id.getNamespace();
        String path = id.getPath();
        return ns.contains("overflow") || path.contains("void") || path.contains("overflow");
    }

    /**
     * Consumer priority is read first, so a holder that is both uses it; anything else, including
     * null, counts as 0.
     */
    private static int priority(Object holder) {
        if (holder instanceof IMatterTanksConsumer consumer) return consumer.getPriority();
        if (holder instanceof IMatterTanksSupplier supplier) return supplier.getPriority();
        return 0;
    }
}

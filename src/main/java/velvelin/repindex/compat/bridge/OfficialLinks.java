/*
 * Reports whether the matter network bound to a terminal contains an AE2-type or RS-type bridge
 * block, and caches that answer per network id for a short time. Scan gathers candidate elements
 * from the network's typed lists, from Collection or Map fields of the network and of the level's
 * NetworkManager read by reflection, and from up to two rings of neighbouring positions. Each
 * element whose block entity is loaded is classified, and the loop stops once both kinds are
 * found. Results go into a static map stamped with the scan's game time, and clear empties it
 * together with the reflected-field cache.
 */
package velvelin.repindex.compat.bridge;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.apprep.AppRepConnector;

/** Finds AE2/RS bridge presence behind a terminal. Throttled per network. */
public final class OfficialLinks {
    /**
     * A cached result is reused while fewer than 100 game ticks have passed since it was taken: a
     * scan at tick 1000 is reused up to tick 1099, and tick 1100 rescans.
     */
    private static final long CACHE_TICKS = 100L;
    /**
     * Keyed by network id; an entry is only replaced by a newer scan and is dropped only by clear.
     */
    private static final Map<String, Scan> CACHE = new HashMap<>();
    /**
     * Identity-keyed by declared class, holding only that class's Collection or Map fields that
     * were made accessible.
     */
    private static final Map<Class<?>, Field[]> FIELDS = new IdentityHashMap<>();

    private OfficialLinks() {}

    public static boolean ae2On(RemoteTerminalBlockEntity terminal) {
        return scan(terminal).ae2();
    }

    public static boolean rsOn(RemoteTerminalBlockEntity terminal) {
        return scan(terminal).rs();
    }

    /**
     * After this, the next query rescans every network and reflects each class again.
     */
    public static void clear() {
        CACHE.clear();
        FIELDS.clear();
    }

    private static Scan scan(RemoteTerminalBlockEntity terminal) {
        MatterNetwork network = terminal == null ? null : terminal.boundNetwork();
        if (network == null) {
            // A missing terminal or an unbound terminal answers false for both and caches nothing.
            return new Scan(false, false, 0L);
        }
        // Without a level, now is 0, so an entry stamped 0 keeps passing the age check (0 - 0 <
        // 100).
        long now = terminal.getLevel() == null ? 0L : terminal.getLevel().getGameTime();
        Scan cached = CACHE.get(network.getId());
        if (cached != null && now - cached.at() < CACHE_TICKS) {
            return cached;
        }
        boolean ae2 = false;
        boolean rs = false;
        for (NetworkElement element : elements(network, terminal.getLevel())) {
            BlockEntity tile = tile(element);
            // Elements with no level, an unloaded position or no block entity are skipped.
            if (tile == null) {
                continue;
            }
            Kind kind = kind(tile);
            // The |= keeps a flag true once any element matched, so a later element of the other
            // kind cannot reset it.
            ae2 |= kind == Kind.AE2;
            rs |= kind == Kind.RS;
            if (ae2 && rs) {
                break;
            }
        }
        // A negative result is cached too, so a bridge added just after a scan stays unseen for up
        // to 100 ticks.
        Scan next = new Scan(ae2, rs, now);
        CACHE.put(network.getId(), next);
        return next;
    }

    /**
     * Checks run in order and the first match wins: the connector's host test, exact namespaces,
     * loose namespace/path patterns, then the runtime class name.
     */
    private static Kind kind(BlockEntity tile) {
        if (AppRepConnector.INSTANCE.isHost(tile)) {
            return Kind.AE2;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock());
        if (id != null) {
            String ns = id.getNamespace();
            String path = id.getPath();
            if ("apprep".equals(ns) || "repae2bridge".equals(ns) || "rep_ae2_bridge".equals(ns)) {
                return Kind.AE2;
            }
            if ("replication_rs2_bridge".equals(ns)) {
                return Kind.RS;
            }
            // Loose match: a block id such as "somerepmod:ae2_bridge" has "rep" in the namespace
            // and both "ae2" and "bridge" in the path, so it is AE2; a path holding both "ae2" and
            // "rs2" resolves to AE2 because this test runs first.
            if (ns.contains("rep") && path.contains("ae2") && path.contains("bridge")) {
                return Kind.AE2;
            }
            if (ns.contains("rep") && (path.contains("rs2") || path.contains("refined"))
                    && path.contains("bridge")) {
                return Kind.RS;
            }
        }
        // The class name is checked only when the registry id gave no match.
        String name = tile.getClass().getName();
        if (name.contains("RepAE2Bridge") || name.contains("ReplicationConnector")) {
            return Kind.AE2;
        }
        if (name.contains("RepRS2Bridge")) {
            return Kind.RS;
        }
        return Kind.NONE;
    }

    /**
     * The LinkedHashSet drops elements that several sources report and keeps first-found order,
     * which becomes the scan order.
     */
    private static Set<NetworkElement> elements(MatterNetwork network, Level level) {
        Set<NetworkElement> out = new LinkedHashSet<>();
        add(out, network.getChipSuppliers());
        add(out, network.getMatterStacksHolders());
        add(out, network.getMatterStacksConsumers());
        add(out, network.getMatterStacksSuppliers());
        add(out, network.getReplicators());
        add(out, network.getTerminals());
        // Reflection over the network's own fields adds only elements whose network is this exact
        // instance.
        collectFields(network, network, out);
        // Without a level there is no manager, so manager fields and neighbour expansion are
        // skipped.
        if (level != null) {
            NetworkManager manager = NetworkManager.get(level);
            collectFields(manager, network, out);
            expand(out, network, manager);
        }
        return out;
    }

    // walks up to two layers of neighbouring elements that belong to the same network
    private static void expand(Set<NetworkElement> out, MatterNetwork network,
                               NetworkManager manager) {
        if (manager == null || out.isEmpty()) {
            return;
        }
        // Breadth-first search: layer counts the elements left at the current depth, and when it
        // reaches 0 depth rises and layer becomes the queue size. With 3 seeds, layer starts at 3;
        // after those 3 are polled, depth is 1, so their new neighbours are walked and then the
        // loop ends at depth 2.
        ArrayDeque<NetworkElement> queue = new ArrayDeque<>(out);
        Set<NetworkElement> seen = new LinkedHashSet<>(out);
        int layer = queue.size();
        int depth = 0;
        while (!queue.isEmpty() && depth < 2) {
            NetworkElement element = queue.poll();
            layer--;
            if (element != null) {
                for (Direction direction : Direction.values()) {
                    NetworkElement next = manager.getElement(element.getPos().relative(direction));
                    // seen.add stops revisits, and ours admits only elements of this same network.
                    if (ours(next, network) && seen.add(next)) {
                        out.add(next);
                        queue.add(next);
                    }
                }
            }
            if (layer <= 0) {
                depth++;
                layer = queue.size();
            }
        }
    }

    /**
     * A null list from the network is tolerated and adds nothing.
     */
    private static void add(Set<NetworkElement> out, List<NetworkElement> source) {
        if (source != null) {
            out.addAll(source);
        }
    }

    /**
     * Covers only the fields declared by this class; collectFields walks the superclasses.
     */
    private static Field[] fieldsOf(Class<?> type) {
        Field[] cached = FIELDS.get(type);
        if (cached != null) {
            return cached;
        }
        List<Field> found = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            Class<?> fieldType = field.getType();
            if (Collection.class.isAssignableFrom(fieldType)
                    || Map.class.isAssignableFrom(fieldType)) {
                // A field whose setAccessible throws SecurityException is left out, and that
                // omission is cached with the rest.
                try {
                    field.setAccessible(true);
                    found.add(field);
                } catch (SecurityException ignored) {
                }
            }
        }
        Field[] next = found.toArray(Field[]::new);
        FIELDS.put(type, next);
        return next;
    }

    private static void collectFields(Object owner, MatterNetwork network, Set<NetworkElement> out) {
        if (owner == null) {
            return;
        }
        // Walks the class hierarchy up to, but not including, Object.
        for (Class<?> type = owner.getClass(); type != null && type != Object.class;
                type = type.getSuperclass()) {
            for (Field field : fieldsOf(type)) {
                try {
                    // A field that cannot be read is skipped rather than stopping the scan.
                    take(field.get(owner), network, out);
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
    }

    /**
     * Recurses through nested maps and collections; maps contribute their values only, never their
     * keys.
     */
    private static void take(Object value, MatterNetwork network, Set<NetworkElement> out) {
        if (value instanceof NetworkElement element) {
            if (ours(element, network)) {
                out.add(element);
            }
        } else if (value instanceof Map<?, ?> map) {
            for (Object entry : map.values()) {
                take(entry, network, out);
            }
        } else if (value instanceof Collection<?> collection) {
            for (Object entry : collection) {
                take(entry, network, out);
            }
        }
    }

    private static boolean ours(NetworkElement element, MatterNetwork network) {
        // Identity comparison, so only the very same network object counts.
        return element != null && element.getNetwork() == network;
    }

    /**
     * Returns null for a null element, a missing level or an unloaded position; otherwise it
     * returns the block entity there, which may itself be null.
     */
    private static BlockEntity tile(NetworkElement element) {
        return element == null || element.getLevel() == null
                || !element.getLevel().isLoaded(element.getPos())
                ? null
                : element.getLevel().getBlockEntity(element.getPos());
    }

    private enum Kind {
        NONE, AE2, RS
    }

    /**
     * The at field holds the game time of the scan, which is used for the age check.
     */
    private record Scan(boolean ae2, boolean rs, long at) {}
}

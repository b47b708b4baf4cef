// Stand-in for Titanium's NetworkManager (com.hrznstudio.titanium.block_network): the network elements of one level, grouped into networks by adjacency.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class NetworkManager {
    /**
     * In this stub the managers live only in memory, one per level, and nothing is saved with the
     * world, unlike Titanium, which keeps its network manager as saved data of the level.
     */
    private static final Map<Level, NetworkManager> MANAGERS = new WeakHashMap<>();
    /** Set by the mod whose blocks form networks: makes a network, and says whether the element at pos links towards a side. */
    public static BiFunction<Level, BlockPos, Network> networkFactory = (level, pos) -> null;
    public static Linker linker = (level, pos, side) -> true;
    private final Level level;
    private final Map<BlockPos, NetworkElement> elements = new LinkedHashMap<>();
    private final Set<Network> networks = new LinkedHashSet<>();

    private NetworkManager(Level level) { this.level = level; }

    public static synchronized NetworkManager get(Level level) { return MANAGERS.computeIfAbsent(level, NetworkManager::new); }

    public NetworkElement getElement(BlockPos pos) { return elements.get(pos); }

    public void addElement(NetworkElement element) {
        elements.put(element.getPos().immutable(), element);
        rebuild();
    }

    public void removeElement(BlockPos pos) {
        NetworkElement removed = elements.remove(pos);
        if (removed == null) return;
        removed.setNetwork(null);
        rebuild();
    }

    public void update() {
        for (Network network : List.copyOf(networks)) network.update(level);
    }

    // Each group of linked elements keeps the network most of it had (merging the others into it) or gets a new one.
    private void rebuild() {
        Set<BlockPos> seen = new LinkedHashSet<>();
        Set<Network> kept = new LinkedHashSet<>();
        for (BlockPos start : elements.keySet()) {
            if (!seen.add(start)) continue;
            List<NetworkElement> group = new ArrayList<>();
            Deque<BlockPos> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                group.add(elements.get(pos));
                for (Direction side : Direction.values()) {
                    BlockPos next = pos.relative(side);
                    if (elements.containsKey(next) && !seen.contains(next)
                            && linker.links(level, pos, side) && linker.links(level, next, side.getOpposite())) {
                        seen.add(next);
                        queue.add(next);
                    }
                }
            }
            Network network = null;
            for (NetworkElement element : group) {
                Network old = element.getNetwork();
                if (old == null || kept.contains(old)) continue;
                if (network == null) network = old;
                else if (old != network) network.merge(old);
            }
            if (network == null) network = networkFactory.apply(level, start);
            if (network == null) continue;
            kept.add(network);
            network.setElements(group);
        }
        networks.clear();
        networks.addAll(kept);
    }

    @FunctionalInterface
    public interface Linker {
        boolean links(Level level, BlockPos pos, Direction side);
    }
}

// Stand-in for Titanium's NetworkManager (com.hrznstudio.titanium.block_network): the network elements of one level.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class NetworkManager {
    private static final Map<Level, NetworkManager> MANAGERS = new WeakHashMap<>();
    private final Map<BlockPos, NetworkElement> elements = new HashMap<>();

    public static NetworkManager get(Level level) { return MANAGERS.computeIfAbsent(level, key -> new NetworkManager()); }

    public NetworkElement getElement(BlockPos pos) { return elements.get(pos); }

    public void addElement(NetworkElement element) { elements.put(element.getPos(), element); }

    public void removeElement(BlockPos pos) { elements.remove(pos); }
}

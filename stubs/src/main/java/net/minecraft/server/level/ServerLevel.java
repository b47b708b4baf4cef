// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): a dimension on the server, with its saved-data storage.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        Path root = server.getWorldPath(LevelResource.ROOT);
        ResourceLocation id = dimension.location();
        // The nether and the end also go under dimensions here; Minecraft keeps them in DIM-1 and
        // DIM1 under the world folder.
        Path folder = dimension.equals(OVERWORLD) ? root : root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile(), server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public void tick(BooleanSupplier hasTimeLeft) {
        setGameTime(getGameTime() + 1);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (player.level() == this) player.tick();
        tickBlockEntities();
        sendChanges();
    }

    /** The game sends a changed block to the clients that see it at the end of the tick, with its block entity's update tag as it is then. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { changed.add(pos.immutable()); }

    /** Sends the changed blocks to this JVM's client when it plays on this server. */
    private void sendChanges() {
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        ClientLevel copy = Minecraft.getInstance().level;
        List<BlockPos> sent = List.copyOf(changed);
        changed.clear();
        if (client == null || copy == null || client.getConnection().getPlayer().server != server) return;
        for (BlockPos pos : sent) {
            copy.setBlock(pos, getBlockState(pos), 0);
            if (getBlockEntity(pos) != null && copy.getBlockEntity(pos) != null) copy.getBlockEntity(pos).loadCustomOnly(getBlockEntity(pos).getUpdateTag(registryAccess()), registryAccess());
        }
    }

    /**
     * Only the saved data is written here; Minecraft's save takes a progress listener and flags
     * and also saves chunks.
     */
    public void save() { dataStorage.save(); }
    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}

// Stand-in for starting the game with the mod: boots the host on a world folder, prints what the mod registered and configured, then places two of its blocks.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.items.IItemHandler;

import velvelin.repindex.Repindex;
import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexDebug;
import velvelin.repindex.RepindexRegistry;

/**
 * Unlike a normal game start, this takes the world folder from the first argument
 * (target/host-world if there is none), runs a fixed script and then stops the server. The
 * creative tab it prints is the last BuildCreativeModeTabContentsEvent, which Host.boot posted for
 * the Replication tab.
 */
public final class HostMain {
    public static void main(String[] args) {
        Host host = Host.boot(Path.of(args.length > 0 ? args[0] : "target/host-world"));
        System.out.println("repindex " + Repindex.modVersion() + " loaded; world " + host.getWorldPath(LevelResource.ROOT));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            var ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(Repindex.MOD_ID)).map(ResourceLocation::getPath).toList();
            if (!ids.isEmpty()) System.out.println(registry.key().location() + " (" + ids.size() + "): " + String.join(", ", ids));
        }
        System.out.println("Replication creative tab:");
        for (ItemStack stack : ModLoader.event(BuildCreativeModeTabContentsEvent.class).getEntries()) System.out.println("  " + stack.getHoverName().getString() + " [" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]");
        System.out.println("config: libraryCapacity=" + RepindexConfig.libraryCapacity() + " remoteEnabled=" + RepindexConfig.remoteEnabled()
                + " remoteEmc=" + RepindexConfig.remoteEmc() + " scanblacklist=" + RepindexConfig.SCAN_BLACKLIST.get() + " debug=" + RepindexDebug.enabled());

        ServerPlayer player = host.addPlayer("Dev", 2);
        BlockPos tank = new BlockPos(0, 64, 0), replicator = new BlockPos(2, 64, 0);
        System.out.println("place bulk earth matter tank: " + host.useOn(player, new ItemStack(RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get()), tank));
        System.out.println("place bulk replicator: " + host.useOn(player, new ItemStack(RepindexRegistry.BULK_REPLICATOR_ITEM.get()), replicator));
        host.tick(20);
        for (BlockPos pos : new BlockPos[] {tank, replicator}) {
            BlockEntity be = host.level().getBlockEntity(pos);
            IItemHandler items = host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
            System.out.println(pos + ": " + host.level().getBlockState(pos) + " -> " + (be == null ? "no block entity" : be.getClass().getSimpleName())
                    + "; item handler: " + (items == null ? "none" : items.getSlots() + " slots"));
        }
        ItemStack remote = new ItemStack(RepindexRegistry.REMOTE_INDEXER.get());
        IEnergyStorage energy = Capabilities.EnergyStorage.ITEM.getCapability(remote, null);
        System.out.println("remote indexer energy: " + (energy == null ? "none" : energy.getEnergyStored() + " / " + energy.getMaxEnergyStored() + " FE"));
        System.out.println("messages to Dev: " + host.messages(player));
        host.stop();
    }
}

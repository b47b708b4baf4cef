// Stand-in for Replication's ReplicationRegistry (com.buuz135.replication): the matter type registry, the terminal menu and the blocks and items other mods refer to.
package com.buuz135.replication;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.block.ChipStorageBlock;
import com.buuz135.replication.block.DisintegratorBlock;
import com.buuz135.replication.block.MatterPipeBlock;
import com.buuz135.replication.block.ReplicationTerminalBlock;
import com.buuz135.replication.item.MemoryChipItem;
import com.buuz135.replication.block.MatterTankBlock;
import com.buuz135.replication.block.ReplicatorBlock;
import com.buuz135.replication.container.ReplicationTerminalContainer;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Matter types go into a plain MappedRegistry filled when the class loads, whereas the mod builds
 * this registry through NeoForge's registry setup.
 */
public class ReplicationRegistry {
    public static final ResourceKey<Registry<IMatterType>> MATTER_TYPES_KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(Replication.MOD_ID, "matter_types"));
    public static final Registry<IMatterType> MATTER_TYPES_REGISTRY = new MappedRegistry<>(MATTER_TYPES_KEY);

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Replication.MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Replication.MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, Replication.MOD_ID);
    // The client builds its copy of the terminal menu from the extra data the server writes when opening it.
    public static final DeferredHolder<MenuType<?>, MenuType<ReplicationTerminalContainer>> TERMINAL_MENU =
            MENUS.register("replication_terminal", () -> IMenuTypeExtension.create(ReplicationTerminalContainer::new));

    static {
        for (MatterType type : MatterType.values()) {
            Registry.register(MATTER_TYPES_REGISTRY, ResourceLocation.fromNamespaceAndPath(Replication.MOD_ID, type.getName()), type);
        }
    }

    public static class Blocks {
        public static final MatterTankBlock MATTER_TANK = new MatterTankBlock();
        public static final DeferredHolder<Block, MatterPipeBlock> MATTER_PIPE = BLOCKS.register("matter_pipe", () -> new MatterPipeBlock(BlockBehaviour.Properties.of().noOcclusion()));
        public static final DeferredHolder<Block, ReplicatorBlock> REPLICATOR = BLOCKS.register("replicator", ReplicatorBlock::new);
        public static final DeferredHolder<Block, ChipStorageBlock> CHIP_STORAGE = BLOCKS.register("chip_storage", ChipStorageBlock::new);
        public static final DeferredHolder<Block, ReplicationTerminalBlock> REPLICATION_TERMINAL = BLOCKS.register("replication_terminal", ReplicationTerminalBlock::new);
        public static final DeferredHolder<Block, DisintegratorBlock> DISINTEGRATOR = BLOCKS.register("disintegrator", DisintegratorBlock::new);

        static {
            BLOCKS.register("matter_tank", () -> MATTER_TANK);
            ITEMS.register("matter_tank", () -> new BlockItem(MATTER_TANK, new Item.Properties()));
            ITEMS.register("matter_pipe", () -> new BlockItem(MATTER_PIPE.get(), new Item.Properties()));
            ITEMS.register("replicator", () -> new BlockItem(REPLICATOR.get(), new Item.Properties()));
            ITEMS.register("chip_storage", () -> new BlockItem(CHIP_STORAGE.get(), new Item.Properties()));
            ITEMS.register("replication_terminal", () -> new BlockItem(REPLICATION_TERMINAL.get(), new Item.Properties()));
            ITEMS.register("disintegrator", () -> new BlockItem(DISINTEGRATOR.get(), new Item.Properties()));
        }
    }

    public static class Items {
        public static final DeferredHolder<Item, Item> MATTER_BLUEPRINT = ITEMS.register("matter_blueprint", () -> new Item(new Item.Properties()));
        public static final DeferredHolder<Item, MemoryChipItem> MEMORY_CHIP = ITEMS.register("memory_chip", () -> new MemoryChipItem(new Item.Properties(), 32, false));
        public static final DeferredHolder<Item, MemoryChipItem> CREATIVE_MEMORY_CHIP = ITEMS.register("creative_memory_chip", () -> new MemoryChipItem(new Item.Properties(), 0, true));
    }
}

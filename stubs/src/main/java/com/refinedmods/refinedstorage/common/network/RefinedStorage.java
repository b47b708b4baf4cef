// Stand-in for Refined Storage 2's mod class (com.refinedmods.refinedstorage): registers the controller, disk drive, wireless transmitter and importer.
package com.refinedmods.refinedstorage.common.network;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RefinedStorage {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("refinedstorage");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("refinedstorage");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "refinedstorage");
    /**
     * This stub registers only four blocks, whereas Refined Storage 2 registers many more, such as
     * cables, grids and exporters, so blocks other than these four are not present here.
     */
    public static final DeferredHolder<Block, NodeBlock> CONTROLLER = block("controller", ControllerBlockEntity::new);
    public static final DeferredHolder<Block, NodeBlock> DISK_DRIVE = block("disk_drive", DiskDriveBlockEntity::new);
    public static final DeferredHolder<Block, NodeBlock> WIRELESS_TRANSMITTER = block("wireless_transmitter", WirelessTransmitterBlockEntity::new);
    public static final DeferredHolder<Block, NodeBlock> IMPORTER = block("importer", ImporterBlockEntity::new);

    public RefinedStorage(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }

    /** A block with its item and its block entity type, all three under the same id. */
    private static DeferredHolder<Block, NodeBlock> block(String name, BlockEntityType.BlockEntitySupplier<? extends NodeBlockEntity> factory) {
        DeferredHolder<Block, NodeBlock> block = BLOCKS.register(name, () -> new NodeBlock(factory));
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        BLOCK_ENTITIES.register(name, () -> BlockEntityType.Builder.of(factory, block.get()).build(null));
        return block;
    }
}

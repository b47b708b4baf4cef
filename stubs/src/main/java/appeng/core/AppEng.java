// Stand-in for AE2's mod class (appeng.core): registers the grid blocks repindex is played with and the interface's item handler.
package appeng.core;

import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.WirelessAccessPointBlock;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AppEng {
    public static final String MOD_ID = "ae2";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Block, Block> WIRELESS_ACCESS_POINT = block("wireless_access_point", WirelessAccessPointBlock::new);
    /**
     * The accelerator below is a plain block with no entity here; in AE2 it is a crafting block
     * with its own entity that joins the CPU multiblock.
     */
    public static final DeferredHolder<Block, Block> CRAFTING_UNIT = block("crafting_unit", () -> new AEBaseEntityBlock(CraftingBlockEntity::new));
    /** A co-processing unit: each one beside a crafting unit adds a co-processor to its CPU. */
    public static final DeferredHolder<Block, Block> CRAFTING_ACCELERATOR = block("crafting_accelerator", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, Block> DRIVE = block("drive", () -> new AEBaseEntityBlock(DriveBlockEntity::new));
    public static final DeferredHolder<Block, Block> INTERFACE = block("interface", () -> new AEBaseEntityBlock(InterfaceBlockEntity::new));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessAccessPointBlockEntity>> WIRELESS_ACCESS_POINT_BE =
            BLOCK_ENTITIES.register("wireless_access_point", () -> BlockEntityType.Builder.of(WirelessAccessPointBlockEntity::new, WIRELESS_ACCESS_POINT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CraftingBlockEntity>> CRAFTING_UNIT_BE =
            BLOCK_ENTITIES.register("crafting_unit", () -> BlockEntityType.Builder.of(CraftingBlockEntity::new, CRAFTING_UNIT.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DriveBlockEntity>> DRIVE_BE =
            BLOCK_ENTITIES.register("drive", () -> BlockEntityType.Builder.of(DriveBlockEntity::new, DRIVE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InterfaceBlockEntity>> INTERFACE_BE =
            BLOCK_ENTITIES.register("interface", () -> BlockEntityType.Builder.of(InterfaceBlockEntity::new, INTERFACE.get()).build(null));

    public AppEng(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener((RegisterCapabilitiesEvent event) ->
                event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, INTERFACE_BE.get(), (entity, side) -> entity.getItemHandler()));
    }

    /**
     * Blocks here get default properties; AE2's blocks set their own strength, sound and other
     * properties.
     */
    private static DeferredHolder<Block, Block> block(String name, Supplier<Block> block) {
        DeferredHolder<Block, Block> holder = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }
}

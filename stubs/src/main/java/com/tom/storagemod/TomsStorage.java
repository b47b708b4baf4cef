// Stand-in for Tom's Simple Storage's mod class (com.tom.storagemod): registers the storage and crafting terminals, the wireless terminal and its bound position.
package com.tom.storagemod;

import com.tom.storagemod.block.entity.CraftingTerminalBlockEntity;
import com.tom.storagemod.block.entity.StorageTerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class TomsStorage {
    public static final String MOD_ID = "toms_storage";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);
    public static final DeferredHolder<Block, TerminalBlock> STORAGE_TERMINAL = BLOCKS.register("storage_terminal", () -> new TerminalBlock(StorageTerminalBlockEntity::new));
    public static final DeferredHolder<Block, TerminalBlock> CRAFTING_TERMINAL = BLOCKS.register("crafting_terminal", () -> new TerminalBlock(CraftingTerminalBlockEntity::new));
    /**
     * A plain item with no use action in this stub, unlike Tom's Simple Storage, where using the
     * wireless terminal opens the menu of its bound terminal.
     */
    public static final DeferredHolder<Item, Item> WIRELESS_TERMINAL = ITEMS.register("wireless_terminal", () -> new Item(new Item.Properties().stacksTo(1)));
    /** The terminal a wireless terminal is bound to. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BoundPos>> BOUND_POS = COMPONENTS.register("bound_pos", () -> DataComponentType.<BoundPos>builder().build());

    public TomsStorage(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
    }

    public record BoundPos(ResourceKey<Level> dim, BlockPos pos) {}

    /** A terminal block holding its terminal block entity. */
    public static class TerminalBlock extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<? extends StorageTerminalBlockEntity> factory;

        public TerminalBlock(BlockEntityType.BlockEntitySupplier<? extends StorageTerminalBlockEntity> factory) {
            super(BlockBehaviour.Properties.of());
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }
    }
}

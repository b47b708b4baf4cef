/*
 * Declares every registry entry of the "repindex" namespace through NeoForge deferred registers:
 * blocks with their items and block entity types, a menu type, item data components, a recipe
 * condition codec and two recipe serializers. Each holder is a lazy handle whose supplier runs
 * only when the game fires the registry event for that registry, so calling get() earlier fails.
 * Item and block entity suppliers call get() on block holders, which works because blocks are
 * registered before items and block entity types. The eight bulk matter tanks differ only in their
 * MatterType and share one block entity type.
 */
package velvelin.repindex;

import com.buuz135.replication.api.MatterType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import velvelin.repindex.block.BulkMatterTankBlock;
import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.block.BulkReplicatorBlock;
import velvelin.repindex.block.BulkReplicatorBlockEntity;
import velvelin.repindex.block.IdentificationIndexerBlock;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlock;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.item.BulkMatterTankItem;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.item.RemoteTerminalItem;
import velvelin.repindex.menu.RemoteIndexerMenu;
import velvelin.repindex.recipe.BulkMatterTankRecipe;
import velvelin.repindex.recipe.RemoteEnabledCondition;
import velvelin.repindex.recipe.StarterMatterTankRecipe;

/**
 * Holds only static state; loading the class creates the holders, but nothing reaches the game
 * until each register below is attached to the mod event bus during mod construction, before the
 * registry events fire.
 */
public class RepindexRegistry {


    /**
     * The Blocks and Items variants are specialised registers for those two registries; every
     * entry here still goes through the plain register(name, supplier) call, so the registry id
     * becomes "repindex:<name>".
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("repindex");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("repindex");
    /**
     * Generic registers take the vanilla or NeoForge registry key; a register whose key and
     * element type disagree would fail at compile time through the generic bound, not at runtime.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "repindex");
    /**
     * Holds codecs for data-pack load conditions; a recipe or other JSON that lists a condition of
     * type "repindex:remote_enabled" is decoded with the codec registered below.
     */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.CONDITION_SERIALIZERS, "repindex");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "repindex");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "repindex");
    /**
     * Item stack components; every entry pairs a persistent codec, used when the stack is saved,
     * with a stream codec, used when the stack is sent to clients, so the value survives saves and
     * is visible client side.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "repindex");

    // Global position the indexer is bound to, stored with the vanilla GlobalPos codecs.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.minecraft.core.GlobalPos>> REMOTE_BIND =
            DATA_COMPONENTS.register("remote_bind", () -> DataComponentType.<net.minecraft.core.GlobalPos>builder()
                    .persistent(net.minecraft.core.GlobalPos.CODEC)
                    .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC)
                    .build());
    // Energy stored on the indexer.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> REMOTE_ENERGY =
            DATA_COMPONENTS.register("remote_energy", () -> DataComponentType
                    .<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    // Owner UUID + name stored on the indexer.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<java.util.UUID>> REMOTE_OWNER =
            DATA_COMPONENTS.register("remote_owner", () -> DataComponentType.<java.util.UUID>builder()
                    .persistent(net.minecraft.core.UUIDUtil.CODEC)
                    .networkSynchronized(net.minecraft.core.UUIDUtil.STREAM_CODEC)
                    .build());
    /**
     * The owner's display name is its own component next to the UUID one, so either can be present
     * without the other; it uses the plain string codec and UTF-8 stream codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> REMOTE_OWNER_NAME =
            DATA_COMPONENTS.register("remote_owner_name", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    // GlobalPos of the AE2 link.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.minecraft.core.GlobalPos>> AE2_LINK =
            DATA_COMPONENTS.register("ae2_link", () -> DataComponentType.<net.minecraft.core.GlobalPos>builder()
                    .persistent(net.minecraft.core.GlobalPos.CODEC)
                    .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC)
                    .build());

    // GlobalPos of the RS link.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.minecraft.core.GlobalPos>> RS_LINK =
            DATA_COMPONENTS.register("rs_link", () -> DataComponentType.<net.minecraft.core.GlobalPos>builder()
                    .persistent(net.minecraft.core.GlobalPos.CODEC)
                    .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC)
                    .build());

    // GlobalPos of the Tom's Storage link.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.minecraft.core.GlobalPos>> TOMS_LINK =
            DATA_COMPONENTS.register("toms_link", () -> DataComponentType.<net.minecraft.core.GlobalPos>builder()
                    .persistent(net.minecraft.core.GlobalPos.CODEC)
                    .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC)
                    .build());

    /**
     * IMenuTypeExtension.create builds a menu type whose client-side instance is made by
     * RemoteIndexerMenu::fromNetwork from the window id, player inventory and the extra buffer the
     * server writes when it opens the screen, so the server must write that data in the order
     * fromNetwork reads it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RemoteIndexerMenu>> REMOTE_INDEXER_MENU =
            MENUS.register("remote_indexer",
                    () -> IMenuTypeExtension.create(RemoteIndexerMenu::fromNetwork));

    /**
     * RemoteIndexerItem is built through its no-argument constructor, so it chooses its own item
     * properties; the data components above are the fields it can carry on a stack.
     */
    public static final DeferredHolder<Item, RemoteIndexerItem> REMOTE_INDEXER =
            ITEMS.register("remote_indexer", RemoteIndexerItem::new);

    /**
     * The block constructor takes no arguments, so the block sets its own properties; the item and
     * block entity type below both resolve this holder.
     */
    public static final DeferredHolder<Block, RemoteTerminalBlock> REMOTE_TERMINAL =
            BLOCKS.register("remote_terminal", RemoteTerminalBlock::new);

    /**
     * A custom item class instead of a plain BlockItem places the terminal; REMOTE_TERMINAL.get()
     * is safe here only because the supplier runs during item registration, after blocks exist.
     */
    public static final DeferredHolder<Item, RemoteTerminalItem> REMOTE_TERMINAL_ITEM =
            ITEMS.register("remote_terminal",
                    () -> new RemoteTerminalItem(REMOTE_TERMINAL.get(), new Item.Properties()));

    /**
     * The block entity type accepts only the remote terminal block; build(null) passes no
     * data-fixer type, so saved data of this block entity is not run through vanilla data fixers.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RemoteTerminalBlockEntity>> REMOTE_TERMINAL_BE =
            BLOCK_ENTITIES.register("remote_terminal",
                    () -> BlockEntityType.Builder.of(RemoteTerminalBlockEntity::new, REMOTE_TERMINAL.get()).build(null));

    /**
     * The supplier returns the codec already held as a static field on RemoteEnabledCondition, so
     * the registry entry and that field are the same object.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<? extends ICondition>> REMOTE_ENABLED_CONDITION =
            CONDITION_CODECS.register("remote_enabled",
                    () -> RemoteEnabledCondition.CODEC);

    /**
     * Recipe JSON whose "type" is "repindex:starter_matter_tank" is parsed and synced by this
     * serializer, created fresh through its constructor when recipe serializers register.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<StarterMatterTankRecipe>> STARTER_MATTER_TANK_SERIALIZER =
            RECIPE_SERIALIZERS.register("starter_matter_tank",
                    StarterMatterTankRecipe.Serializer::new);

    /**
     * Same pattern as the starter serializer, under the id "repindex:bulk_matter_tank".
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BulkMatterTankRecipe>> BULK_MATTER_TANK_SERIALIZER =
            RECIPE_SERIALIZERS.register("bulk_matter_tank",
                    BulkMatterTankRecipe.Serializer::new);

    /**
     * The indexer block, its item and its block entity type follow the same three-step pattern as
     * the terminal, but with a plain BlockItem.
     */
    public static final DeferredHolder<Block, IdentificationIndexerBlock> IDENTIFICATION_INDEXER =
            BLOCKS.register("identification_indexer", IdentificationIndexerBlock::new);

    /**
     * Uses default item properties, so the item takes vanilla defaults such as a stack size of 64.
     */
    public static final DeferredHolder<Item, BlockItem> IDENTIFICATION_INDEXER_ITEM =
            ITEMS.register("identification_indexer",
                    () -> new BlockItem(IDENTIFICATION_INDEXER.get(), new Item.Properties()));

    /**
     * Valid only on the indexer block, with no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IdentificationIndexerBlockEntity>> IDENTIFICATION_INDEXER_BE =
            BLOCK_ENTITIES.register("identification_indexer",
                    () -> BlockEntityType.Builder.of(IdentificationIndexerBlockEntity::new, IDENTIFICATION_INDEXER.get()).build(null));

    /**
     * The bulk replicator repeats the block, BlockItem and block entity type pattern of the
     * indexer.
     */
    public static final DeferredHolder<Block, BulkReplicatorBlock> BULK_REPLICATOR =
            BLOCKS.register("bulk_replicator", BulkReplicatorBlock::new);

    public static final DeferredHolder<Item, BlockItem> BULK_REPLICATOR_ITEM =
            ITEMS.register("bulk_replicator",
                    () -> new BlockItem(BULK_REPLICATOR.get(), new Item.Properties()));

    /**
     * Only the bulk replicator block may host this block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BulkReplicatorBlockEntity>> BULK_REPLICATOR_BE =
            BLOCK_ENTITIES.register("bulk_replicator",
                    () -> BlockEntityType.Builder.of(BulkReplicatorBlockEntity::new, BULK_REPLICATOR.get()).build(null));

    // Bulk Matter Tanks, one per matter type, sharing a single block entity type.

    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_EARTH_MATTER_TANK =
            BLOCKS.register("bulk_earth_matter_tank", () -> new BulkMatterTankBlock(MatterType.EARTH));
    /**
     * Each tank block receives its MatterType in the constructor, so the eight holders share one
     * block class and differ only by the matter they take and by registry id.
     */
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_NETHER_MATTER_TANK =
            BLOCKS.register("bulk_nether_matter_tank", () -> new BulkMatterTankBlock(MatterType.NETHER));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_ORGANIC_MATTER_TANK =
            BLOCKS.register("bulk_organic_matter_tank", () -> new BulkMatterTankBlock(MatterType.ORGANIC));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_ENDER_MATTER_TANK =
            BLOCKS.register("bulk_ender_matter_tank", () -> new BulkMatterTankBlock(MatterType.ENDER));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_METALLIC_MATTER_TANK =
            BLOCKS.register("bulk_metallic_matter_tank", () -> new BulkMatterTankBlock(MatterType.METALLIC));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_PRECIOUS_MATTER_TANK =
            BLOCKS.register("bulk_precious_matter_tank", () -> new BulkMatterTankBlock(MatterType.PRECIOUS));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_LIVING_MATTER_TANK =
            BLOCKS.register("bulk_living_matter_tank", () -> new BulkMatterTankBlock(MatterType.LIVING));
    public static final DeferredHolder<Block, BulkMatterTankBlock> BULK_QUANTUM_MATTER_TANK =
            BLOCKS.register("bulk_quantum_matter_tank", () -> new BulkMatterTankBlock(MatterType.QUANTUM));

    /**
     * Each tank item wraps the tank block of the same matter type under the same registry id, so
     * the placed block and the item in hand carry the same name.
     */
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_EARTH_MATTER_TANK_ITEM =
            ITEMS.register("bulk_earth_matter_tank", () -> new BulkMatterTankItem(BULK_EARTH_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_NETHER_MATTER_TANK_ITEM =
            ITEMS.register("bulk_nether_matter_tank", () -> new BulkMatterTankItem(BULK_NETHER_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_ORGANIC_MATTER_TANK_ITEM =
            ITEMS.register("bulk_organic_matter_tank", () -> new BulkMatterTankItem(BULK_ORGANIC_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_ENDER_MATTER_TANK_ITEM =
            ITEMS.register("bulk_ender_matter_tank", () -> new BulkMatterTankItem(BULK_ENDER_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_METALLIC_MATTER_TANK_ITEM =
            ITEMS.register("bulk_metallic_matter_tank", () -> new BulkMatterTankItem(BULK_METALLIC_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_PRECIOUS_MATTER_TANK_ITEM =
            ITEMS.register("bulk_precious_matter_tank", () -> new BulkMatterTankItem(BULK_PRECIOUS_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_LIVING_MATTER_TANK_ITEM =
            ITEMS.register("bulk_living_matter_tank", () -> new BulkMatterTankItem(BULK_LIVING_MATTER_TANK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BulkMatterTankItem> BULK_QUANTUM_MATTER_TANK_ITEM =
            ITEMS.register("bulk_quantum_matter_tank", () -> new BulkMatterTankItem(BULK_QUANTUM_MATTER_TANK.get(), new Item.Properties()));

    /**
     * Lists all eight tank blocks as valid for one shared type; a new tank block has to be added
     * to this list too, or the block entity type will not accept it when the block creates its
     * block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BulkMatterTankBlockEntity>> BULK_MATTER_TANK_BE =
            BLOCK_ENTITIES.register("bulk_matter_tank",
                    () -> BlockEntityType.Builder.of(BulkMatterTankBlockEntity::new,
                            BULK_EARTH_MATTER_TANK.get(), BULK_NETHER_MATTER_TANK.get(),
                            BULK_ORGANIC_MATTER_TANK.get(), BULK_ENDER_MATTER_TANK.get(),
                            BULK_METALLIC_MATTER_TANK.get(), BULK_PRECIOUS_MATTER_TANK.get(),
                            BULK_LIVING_MATTER_TANK.get(), BULK_QUANTUM_MATTER_TANK.get()).build(null));
}

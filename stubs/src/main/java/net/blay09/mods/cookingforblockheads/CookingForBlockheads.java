// Stand-in for Cooking for Blockheads' mod class (net.blay09.mods.cookingforblockheads): registers the cooking table and the counter, the kitchen menu
// with its screen, the kitchen item provider capability and the kitchen's messages, and fills the recipe registry from the server's recipes.
package net.blay09.mods.cookingforblockheads;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.client.gui.screen.KitchenScreen;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.blay09.mods.cookingforblockheads.registry.CookingForBlockheadsRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers only the cooking table and the counter as blocks, unlike Cooking for Blockheads, which
 * also has fridges, sinks, ovens and other kitchen blocks.
 */
public class CookingForBlockheads {
    public static final String MOD_ID = "cookingforblockheads";
    public static final BlockCapability<KitchenItemProvider, Void> KITCHEN_ITEM_PROVIDER = BlockCapability.createVoid(id("kitchen_item_provider"), KitchenItemProvider.class);
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredHolder<Block, KitchenBlock> COOKING_TABLE = BLOCKS.register("cooking_table", KitchenBlock::new);
    public static final DeferredHolder<Block, KitchenBlock> COUNTER = BLOCKS.register("counter", KitchenBlock::new);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CookingTableBlockEntity>> COOKING_TABLE_BE = BLOCK_ENTITIES.register("cooking_table",
            () -> BlockEntityType.Builder.of(CookingTableBlockEntity::new, COOKING_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CounterBlockEntity>> COUNTER_BE = BLOCK_ENTITIES.register("counter",
            () -> BlockEntityType.Builder.of(CounterBlockEntity::new, COUNTER.get()).build(null));
    /** The kitchen menu; its client copy reads the cooking table's position. */
    public static final DeferredHolder<MenuType<?>, MenuType<KitchenMenu>> KITCHEN_MENU = MENUS.register("kitchen", () -> IMenuTypeExtension.create(
            (id, inventory, data) -> new KitchenMenu(CookingForBlockheads.KITCHEN_MENU.get(), id, inventory.player, new KitchenImpl(inventory.player.level(), data.readBlockPos()))));

    public CookingForBlockheads(IEventBus modBus) {
        NeoForgeMod.enableMilkFluid(); // its milk jars hold NeoForge's milk fluid
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        modBus.addListener((RegisterCapabilitiesEvent event) -> {
            event.registerBlockEntity(KITCHEN_ITEM_PROVIDER, COUNTER_BE.get(), (counter, context) -> new ItemHandlerKitchenItemProvider(counter.items));
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, COUNTER_BE.get(), (counter, side) -> counter.items);
        });
        modBus.addListener((RegisterMenuScreensEvent event) -> event.register(KITCHEN_MENU.get(), KitchenScreen::new)); // client only
        modBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar(MOD_ID)
                .playToServer(SelectRecipe.TYPE, SelectRecipe.STREAM_CODEC, (message, context) -> {
                    if (context.player().containerMenu instanceof KitchenMenu menu) menu.selectRecipe(message.recipeId());
                })
                .playToServer(CraftRecipe.TYPE, CraftRecipe.STREAM_CODEC, (message, context) -> {
                    if (context.player().containerMenu instanceof KitchenMenu menu) menu.requestCraft(message.craftFullStack(), message.addToInventory());
                })
                .playToClient(KitchenRecipes.TYPE, KitchenRecipes.STREAM_CODEC, (message, context) -> {
                    if (context.player().containerMenu instanceof KitchenMenu menu) menu.setRecipes(message.recipes(), message.selected().orElse(null));
                }));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> CookingForBlockheadsRegistry.reload(event.getServer()));
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
            if (event.getPlayer() == null) CookingForBlockheadsRegistry.reload(event.getPlayerList().getServer());
        });
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MOD_ID, path); }

    /** A kitchen block; the cooking table opens the kitchen menu. */
    public static class KitchenBlock extends Block implements EntityBlock {
        public KitchenBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return this == COOKING_TABLE.get() ? new CookingTableBlockEntity(pos, state) : new CounterBlockEntity(pos, state);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (this != COOKING_TABLE.get()) return InteractionResult.PASS;
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, who) -> new KitchenMenu(KITCHEN_MENU.get(), id, who, new KitchenImpl(level, pos)),
                        Component.translatable("container.cookingforblockheads.cooking_table")), data -> data.writeBlockPos(pos));
                if (serverPlayer.containerMenu instanceof KitchenMenu menu) menu.broadcastAvailableRecipes();
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** The cooking table's block entity: the block that opens a kitchen. */
    public static class CookingTableBlockEntity extends BlockEntity {
        public CookingTableBlockEntity(BlockPos pos, BlockState state) {
            super(COOKING_TABLE_BE.get(), pos, state);
        }
    }

    /** A counter: kitchen storage. */
    public static class CounterBlockEntity extends BlockEntity {
        /**
         * In this stub the counter's items are never written to or read from the block entity's
         * saved data, so its contents are lost when the chunk unloads, unlike the mod's counter,
         * which keeps them.
         */
        private final ItemStackHandler items = new ItemStackHandler(27);

        public CounterBlockEntity(BlockPos pos, BlockState state) {
            super(COUNTER_BE.get(), pos, state);
        }
    }

    /** The client selects a recipe of the listing. */
    public record SelectRecipe(ResourceLocation recipeId) implements CustomPacketPayload {
        public static final Type<SelectRecipe> TYPE = new Type<>(id("select_recipe"));
        static final StreamCodec<RegistryFriendlyByteBuf, SelectRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> buf.writeResourceLocation(message.recipeId()), buf -> new SelectRecipe(buf.readResourceLocation()));

        @Override public Type<SelectRecipe> type() { return TYPE; }
    }

    /** The client crafts the selected recipe: once, or a full stack. */
    public record CraftRecipe(boolean craftFullStack, boolean addToInventory) implements CustomPacketPayload {
        public static final Type<CraftRecipe> TYPE = new Type<>(id("craft_recipe"));
        static final StreamCodec<RegistryFriendlyByteBuf, CraftRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> buf.writeBoolean(message.craftFullStack()).writeBoolean(message.addToInventory()), buf -> new CraftRecipe(buf.readBoolean(), buf.readBoolean()));

        @Override public Type<CraftRecipe> type() { return TYPE; }
    }

    /** The server's listing and selected recipe, with their status, for the client's copy of the menu. */
    public record KitchenRecipes(List<RecipeWithStatus> recipes, Optional<RecipeWithStatus> selected) implements CustomPacketPayload {
        public static final Type<KitchenRecipes> TYPE = new Type<>(id("kitchen_recipes"));
        static final StreamCodec<RegistryFriendlyByteBuf, KitchenRecipes> STREAM_CODEC = StreamCodec.of((buf, message) -> {
            buf.writeVarInt(message.recipes().size());
            message.recipes().forEach(recipe -> RecipeWithStatus.STREAM_CODEC.encode(buf, recipe));
            buf.writeBoolean(message.selected().isPresent());
            message.selected().ifPresent(recipe -> RecipeWithStatus.STREAM_CODEC.encode(buf, recipe));
        }, buf -> {
            List<RecipeWithStatus> recipes = new ArrayList<>();
            for (int i = buf.readVarInt(); i > 0; i--) recipes.add(RecipeWithStatus.STREAM_CODEC.decode(buf));
            return new KitchenRecipes(recipes, buf.readBoolean() ? Optional.of(RecipeWithStatus.STREAM_CODEC.decode(buf)) : Optional.empty());
        });

        @Override public Type<KitchenRecipes> type() { return TYPE; }
    }
}

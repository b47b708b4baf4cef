// Stand-in for the dedicated server with a player's game in the same JVM: world folder, overworld, SERVER configs, lifecycle events, ticks, saving, and acting as a player.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class Host extends MinecraftServer {
    private Host(Path worldDir) { super(worldDir.getParent(), worldDir); }

    /** Loads the mod (once per JVM; the game folder is the world's parent), then starts a server on the world folder. */
    public static Host boot(Path worldDir) {
        Path world = worldDir.toAbsolutePath().normalize();
        FMLPaths.GAMEDIR.set(world.getParent());
        ModLoader.load();
        Host host = new Host(world);
        host.loadServerConfigs();
        moze_intel.projecte.EmcValues.map(host); // ProjectE maps EMC once the SERVER configs are read, and again on each reload
        host.loadDatapacks();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(host));
        host.addLevel(new ServerLevel(host, Level.OVERWORLD));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host));
        ModLoader.buildCreativeTab(ModLoader.replicationTab()); // the joining client builds its tabs with this world's config
        return host;
    }

    public ServerLevel level() { return overworld(); }

    /** Reads each mod's SERVER config from serverconfig/; missing or invalid values get their default, and the file is written back with comments. */
    private void loadServerConfigs() {
        Path dir = getWorldPath(LevelResource.ROOT).resolve("serverconfig");
        for (ModContainer mod : ModLoader.mods()) {
            ModConfig config = mod.getConfigs().get(ModConfig.Type.SERVER);
            if (config == null) continue;
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModConfigSpec spec = (ModConfigSpec) config.getSpec();
            try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(config.getFileName()), TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
                file.load();
                spec.load(file.valueMap());
                for (ModConfigSpec.ConfigValue<?> value : spec.getValues().values()) {
                    file.set(value.getPath(), value.get());
                    if (!value.getComment().isEmpty()) file.setComment(value.getPath(), " " + String.join("\n ", value.getComment()));
                }
                file.save();
            }
        }
    }

    private void loadDatapacks() {
        TagLoader.load(getWorldPath(LevelResource.ROOT)); // data/*/tags of the mods and of <world>/datapacks
        getRecipeManager().replaceRecipes(net.minecraft.world.item.crafting.RecipeManager.load(getWorldPath(LevelResource.ROOT))); // data/*/recipe of the mods and of <world>/datapacks, conditions read against this world's config
    }

    /** /reload: the SERVER configs are read again (NeoForge watches their files), then the datapacks' tags and recipes;
     *  TagsUpdatedEvent and an OnDatapackSyncEvent for every player follow. */
    @Override
    public void reloadResources() {
        loadServerConfigs();
        moze_intel.projecte.EmcValues.map(this);
        loadDatapacks();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(getPlayerList(), null));
    }

    /** Ticks the server and then this JVM's client, as a game with its own server does. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickServer(() -> true);
            net.minecraft.client.Minecraft.getInstance().tick();
        }
    }

    /** Saves the players' inventories and the world, posts ServerStoppedEvent and unloads the SERVER configs. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(getPlayerList().getPlayers())) {
            savePlayer(player);
            if (player.connection != null) player.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
        }
        saveEverything();
        halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        for (ModContainer mod : ModLoader.mods()) {
            ModConfig config = mod.getConfigs().get(ModConfig.Type.SERVER);
            if (config != null) ((ModConfigSpec) config.getSpec()).unload();
        }
    }

    /** Joins an offline-mode player at the world origin with that operator level (0 = none). */
    public ServerPlayer addPlayer(String name, int opLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(this, level(), profile, ClientInformation.createDefault());
        loadPlayer(player);
        if (opLevel > 0) getPlayerList().op(profile, opLevel);
        if (!Connection.join(this, player).isConnected()) return player; // refused in the configuration phase (the client shows why)
        getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The player's inventory file, as the game keeps it under playerdata/. */
    private Path playerData(ServerPlayer player) { return getWorldPath(LevelResource.ROOT).resolve("playerdata/" + player.getUUID() + ".dat"); }

    private void savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
            if (!player.getInventory().getItem(slot).isEmpty()) tag.put(String.valueOf(slot), player.getInventory().getItem(slot).save(registryAccess()));
        try {
            Files.createDirectories(playerData(player).getParent());
            NbtIo.writeCompressed(tag, playerData(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadPlayer(ServerPlayer player) {
        if (!Files.exists(playerData(player))) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(playerData(player), NbtAccounter.unlimitedHeap());
            for (String slot : tag.getAllKeys()) player.getInventory().setItem(Integer.parseInt(slot), ItemStack.parseOptional(registryAccess(), tag.getCompound(slot)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The player holds the stack and uses it on the top face at pos; on an empty spot a block item places its block there. */
    public InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, top(pos)));
    }

    /** The player right-clicks the top face of the block at pos holding the stack (may be empty), as the game does: the block's useItemOn,
     *  then on PASS_TO_DEFAULT_BLOCK_INTERACTION its useWithoutItem (both skipped while the player sneaks holding an item), then the item's useOn. */
    public InteractionResult useBlock(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockHitResult hit = top(pos);
        BlockState state = level().getBlockState(pos);
        if (!player.isShiftKeyDown() || stack.isEmpty() && player.getOffhandItem().isEmpty()) {
            ItemInteractionResult result = state.useItemOn(stack, level(), player, InteractionHand.MAIN_HAND, hit);
            if (result.consumesAction()) return result.result();
            InteractionResult plain = result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION ? state.useWithoutItem(level(), player, hit) : InteractionResult.PASS;
            if (plain.consumesAction()) return plain;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static BlockHitResult top(BlockPos pos) { return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false); }

    /** The player breaks the block at pos with an empty hand; returns what it dropped (the item entities it left). */
    public List<ItemStack> breakBlock(ServerPlayer player, BlockPos pos) {
        int before = level().getEntities().size();
        level().destroyBlock(pos, true, player);
        return level().getEntities().subList(before, level().getEntities().size()).stream()
                .map(entity -> entity instanceof ItemEntity item ? item.getItem() : ItemStack.EMPTY).filter(stack -> !stack.isEmpty()).toList();
    }

    /** The player holds the stack and uses it in the air. */
    public InteractionResultHolder<ItemStack> use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().use(level(), player, InteractionHand.MAIN_HAND);
    }

    /** The player dies: its menu closes, its inventory becomes item entities (unless keepInventory), LivingDropsEvent may change them, the rest lie in the level. */
    public List<ItemStack> die(ServerPlayer player) {
        player.closeContainer();
        List<ItemEntity> drops = new java.util.ArrayList<>();
        if (!player.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().removeItemNoUpdate(slot);
                if (!stack.isEmpty()) drops.add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
            }
        }
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(player, drops)).isCanceled()) return List.of();
        drops.forEach(player.level()::addFreshEntity);
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    /** The dead player respawns (not leaving the End): PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false)); }

    /** The chat and action-bar messages the player got, as text. */
    public List<String> messages(ServerPlayer player) { return player.receivedMessages().stream().map(Component::getString).toList(); }
}

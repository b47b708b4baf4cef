// Stand-in for Minecraft's Level (net.minecraft.world.level): block states, block entities and entities by position in one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final RandomSource random = RandomSource.create();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> changedBlockEntities = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public GameRules getGameRules() { return gameRules; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    /**
     * Minecraft reports false for positions in unloaded chunks or outside the build height. This
     * stub treats every position as loaded.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    public RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        return server != null ? server.getRecipeManager() : recipeManager;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Unlike Minecraft, this stub calls no onPlace or onRemove hooks on the old or new state, and
     * it does no light or shape updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) removeBlockEntity(key);
        else if (getBlockEntity(key) != null) getBlockEntity(key).setBlockState(state); // the block entity sees its state changed in place
        if (state.isAir()) states.remove(key); else states.put(key, state);
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(key) == null) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) setBlockEntity(created);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(key, state.getBlock());
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(key, old, state, flags);
        return true;
    }

    /** Tells the six neighbours of pos that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, pos, false);
        }
    }

    /** Breaks the block: with dropBlock its drops (computed with its block entity) fall as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) net.minecraft.world.level.block.Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        // This stub always leaves air. Minecraft leaves the block's fluid (for example water in a
        // waterlogged block) and also plays the break effects and game event.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        freshBlockEntities.add(blockEntity);
        BlockState state = getBlockState(pos);
        @SuppressWarnings({"unchecked", "rawtypes"})
        BlockEntityTicker<BlockEntity> ticker = state.getBlock() instanceof EntityBlock block ? block.getTicker(this, state, (BlockEntityType) blockEntity.getType()) : null;
        if (ticker == null) tickers.remove(pos);
        else tickers.put(pos, () -> { if (!blockEntity.isRemoved()) ticker.tick(this, pos, getBlockState(pos), blockEntity); });
    }

    /** Runs onLoad of the block entities added since the last tick, then every ticker. */
    public void tickBlockEntities() {
        List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) if (!blockEntity.isRemoved()) blockEntity.onLoad();
        for (Runnable ticker : List.copyOf(tickers.values())) ticker.run();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        tickers.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) { changedBlockEntities.add(pos.immutable()); }

    /**
     * Minecraft's server level sends the change to watching clients, but here the update flag has
     * no effect beyond calling this empty method.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /**
     * Minecraft also lets a redstone-conducting block pass on the strongest direct signal it
     * receives. This stub returns only the state's own signal.
     */
    public int getSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getSignal(this, pos, direction); }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            best = Math.max(best, getSignal(neighbor, direction));
        }
        return best;
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public List<Entity> getEntities() { return entities; }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
}

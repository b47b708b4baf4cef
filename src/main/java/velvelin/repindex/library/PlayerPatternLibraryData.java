/*
 * Keeps one player's matter patterns as world saved data, spread over numbered shard files so no
 * file's uncompressed payload passes the NBT size quota. get() first migrates the old combined
 * libraries file once per session, then lets the level's data storage load shard 1 through load(),
 * and attach() appends shards 2 and up from disk. Patterns live in an ordered list with an Item
 * index for lookups and a cached list of complete patterns; the cache is dropped locally on change
 * or made stale for every instance by bumping the static epoch. save() repacks all patterns into
 * shards, returns shard 1 to the data storage and writes the rest itself.
 */
package velvelin.repindex.library;

import com.buuz135.replication.api.pattern.IMatterPatternModifier;
import com.buuz135.replication.api.pattern.MatterPattern;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import velvelin.repindex.Repindex;
import velvelin.repindex.RepindexConfig;

/**
 * A player's library; the owner arguments on the query methods are not consulted, since each
 * instance already belongs to one owner.
 */
public class PlayerPatternLibraryData extends SavedData {

    public static final String STORAGE_FOLDER = "repindex";
    public static final String LEGACY_FILE_ID = "repindex_pattern_libraries";
    public static final String FILE_PREFIX = "repindex_lib_";

    public static final float INDEX_VISIBLE = 1.0F;

    // NBT size quota; each shard's uncompressed payload is kept below it.
    public static final int MINECRAFT_NBT_QUOTA = 2_097_152;
    // Reserve left below the quota for the file wrapper.
    public static final int SHARD_WRAPPER_HEADROOM = 131_072;
    /**
     * 2,097,152 − 131,072 gives a budget of 1,966,080 bytes per shard payload.
     */
    public static final int SHARD_MAX_BYTES = MINECRAFT_NBT_QUOTA - SHARD_WRAPPER_HEADROOM;

    /**
     * Static, so the legacy split runs at most once until resetSession() clears it.
     */
    private static boolean legacyChecked;
    /**
     * Global counter shared by all libraries; any increment makes each instance's complete cache
     * stale on its next getCompleteForNetwork call.
     */
    private static int matterEpoch;

    /**
     * Resolves to the world's data/repindex folder, where all shard files are kept.
     */
    public static Path dataDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve(STORAGE_FOLDER);
    }
    

    /**
     * The id holds the subfolder, so the data storage writes shard 1 as
     * data/repindex/repindex_lib_<uuid>.dat, the same path shardFile(1) builds.
     */
    public static String fileId(UUID owner) {
        return STORAGE_FOLDER + "/" + FILE_PREFIX + owner;
    }

    public static void invalidateMatterCache() {
        matterEpoch++;
    }

    /**
     * Re-arms the legacy migration check and invalidates every library's complete cache.
     */
    public static void resetSession() {
        legacyChecked = false;
        matterEpoch++;
    }

    /**
     * Insertion order is kept; it fixes the order of lookups, of the complete list and of how
     * patterns fill shards.
     */
    private final List<StoredPattern> patterns = new ArrayList<>();

    /**
     * Maps each Item to its patterns with non-empty stacks; appended on add, rebuilt from patterns
     * after any removal.
     */
    private final Map<Item, List<MatterPattern>> itemIndex = new HashMap<>();

    private List<MatterPattern> completeCache;
    /**
     * The cache is valid only while this equals matterEpoch; -1 marks it as dropped.
     */
    private int completeCacheEpoch = -1;

    private UUID owner;
    private Path folder;
    private HolderLookup.Provider registries;
    private boolean extraShardsLoaded;
    /**
     * Running estimate of the last shard's uncompressed size, with 64 bytes allowed for tag
     * overhead.
     */
    private int lastShardUncompressedBytes = 64;
    private int shardCount = 1;
    /**
     * On-disk sizes of shard files 1, 2, … in order, −1 where the size could not be read; used for
     * logging.
     */
    private final List<Long> shardDiskBytes = new ArrayList<>();

    /**
     * Returns null without a server, overworld or owner, or if the folder cannot be created.
     */
    public static PlayerPatternLibraryData get(MinecraftServer server, UUID owner) {
        ServerLevel overworld = server == null ? null : server.overworld();
        if (overworld == null || owner == null) {
            return null;
        }
        // Runs before computeIfAbsent so a library migrated from the legacy file is already
        // registered under its id and is returned instead of a fresh one.
        splitLegacyIfPresent(overworld);
        try {
            Files.createDirectories(dataDir(server));
        } catch (IOException e) {
            Repindex.LOGGER.error("Could not create {}", dataDir(server), e);
            return null;
        }
        PlayerPatternLibraryData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlayerPatternLibraryData::new, PlayerPatternLibraryData::load, DataFixTypes.LEVEL),
                fileId(owner));
        // Called on every get so registries stay current; only the first call binds owner and
        // folder and loads the extra shards.
        data.attach(owner, dataDir(server), overworld.registryAccess());
        return data;
    }

    /**
     * Builds a library from shard 1 only; patterns in later shards are appended in attach().
     */
    public static PlayerPatternLibraryData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerPatternLibraryData data = new PlayerPatternLibraryData();
        // A tag without "Patterns" is read in the old layout, taking the first library under
        // "Libraries".
        CompoundTag list = tag.contains("Patterns") ? tag.getCompound("Patterns") : firstLegacyList(tag);
        data.readPatterns(list, registries);
        data.rebuildIndex();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        List<CompoundTag> shards = splitPatternShards(registries);
        tag.put("Patterns", shards.isEmpty() ? new CompoundTag() : shards.getFirst());
        syncSizeFromShards(shards);
        writeOverflowShards(shards);
        // Sizes are read after writing so they describe the files just saved.
        refreshDiskSizes();
        return tag;
    }

    /**
     * Rebuilds when the cache was dropped or the epoch moved; the same list instance is returned
     * until then.
     */
    public List<MatterPattern> getCompleteForNetwork(UUID owner) {
        if (completeCache == null || completeCacheEpoch != matterEpoch) {
            completeCache = buildComplete();
            completeCacheEpoch = matterEpoch;
        }
        return completeCache;
    }

    /**
     * Collects registry ids of complete patterns without duplicates in first-seen order, so
     * patterns differing only in components yield one id.
     */
    public List<String> completeItemIds(UUID owner) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (MatterPattern pattern : getCompleteForNetwork(owner)) {
            ItemStack stack = pattern.getStack();
            if (stack.isEmpty()) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (key != null) {
                ids.add(key.toString());
            }
        }
        return new ArrayList<>(ids);
    }

    public int used(UUID owner) {
        return patterns.size();
    }

    public int clearAll() {
        int removed = patterns.size();
        if (removed == 0) {
            return 0;
        }
        patterns.clear();
        rebuildIndex();
        setDirty();
        // Removal can shrink the shard count, so the size estimate is recomputed from a fresh
        // split.
        refreshSizeTracking();
        return removed;
    }

    /**
     * The index narrows candidates to the target's Item; the first pattern in insertion order with
     * equal components is returned.
     */
    public MatterPattern find(UUID owner, ItemStack target) {
        if (target.isEmpty()) {
            return null;
        }
        List<MatterPattern> sameItem = itemIndex.get(target.getItem());
        if (sameItem == null) {
            return null;
        }
        for (MatterPattern pattern : sameItem) {
            if (ItemStack.isSameItemSameComponents(pattern.getStack(), target)) {
                return pattern;
            }
        }
        return null;
    }

    public boolean isComplete(UUID owner, ItemStack target) {
        MatterPattern pattern = find(owner, target);
        return pattern != null && pattern.getCompletion() >= 1.0F;
    }

    /**
     * Returns a count-1 copy of a complete, library-eligible match, or EMPTY for a null or empty
     * ingredient.
     */
    public ItemStack findComplete(UUID owner, Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // First try the ingredient's listed stacks, barred ones left out as in buildComplete. Then
        // test each complete pattern so component-specific matches are still found.
        for (ItemStack stack : ingredient.getItems()) {
            if (!stack.isEmpty() && isComplete(owner, stack) && RepindexConfig.canEnterLibrary(stack)) {
                return stack.copyWithCount(1);
            }
        }

        for (MatterPattern pattern : getCompleteForNetwork(owner)) {
            ItemStack stack = pattern.getStack();
            if (!stack.isEmpty() && ingredient.test(stack)) {
                return stack.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * An empty target reports full with no pattern; a target barred by config reports the current
     * pattern, if any, and changes nothing.
     */
    public IMatterPatternModifier.ModifierAction addPattern(HolderLookup.Provider registries, UUID owner, ItemStack target, float amount) {
        if (target.isEmpty()) {
            return IMatterPatternModifier.ModifierAction.isFull(null);
        }

        if (!RepindexConfig.canEnterLibrary(target)) {
            return IMatterPatternModifier.ModifierAction.canKeepAdding(find(owner, target));
        }
        MatterPattern existing = find(owner, target);
        if (existing != null) {
            float before = existing.getCompletion();
            // Completion is capped at 1: 0.75 plus 0.5 gives 1.0, which crosses into complete and
            // drops the cache below.
            existing.setCompletion(Math.min(1.0F, existing.getCompletion() + amount));
            // Marked dirty only when completion actually moved, so repeated adds to a full pattern
            // cause no save.
            if (existing.getCompletion() != before) {
                setDirty();
                if (before < 1.0F && existing.getCompletion() >= 1.0F) {
                    dropCompleteCache();
                }
            }
            // A complete pattern in a library at capacity reports full.
            if (existing.getCompletion() >= 1.0F && patterns.size() >= RepindexConfig.libraryCapacity()) {
                return IMatterPatternModifier.ModifierAction.isFull(existing);
            }
            return IMatterPatternModifier.ModifierAction.canKeepAdding(existing);
        }
        // A new pattern needs a free slot; at capacity nothing is created.
        if (patterns.size() >= RepindexConfig.libraryCapacity()) {
            return IMatterPatternModifier.ModifierAction.isFull(null);
        }
        MatterPattern created = new MatterPattern(target.copyWithCount(1), amount);
        // Updates the shard size estimate before the pattern joins the list.
        reserveShardForNewPattern(registries, created);
        patterns.add(new StoredPattern(created, null));
        addToIndex(itemIndex, created);
        // The new pattern may already be complete, so the cached list is rebuilt on next use.
        dropCompleteCache();
        setDirty();
        return IMatterPatternModifier.ModifierAction.canKeepAdding(created);
    }

    /**
     * Removes every non-empty pattern with the same item and components; entries kept only as raw
     * tags are left.
     */
    public void removePattern(UUID owner, ItemStack target) {
        boolean removed = patterns.removeIf(stored -> {
            ItemStack stack = stored.pattern.getStack();
            return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, target);
        });
        if (removed) {
            rebuildIndex();
            setDirty();
            refreshSizeTracking();
        }
    }

    /**
     * Drops empty-stack entries that carry no raw tag and evicts patterns the config no longer
     * admits, returning count-1 copies of the evicted stacks.
     */
    public List<ItemStack> pruneInvalid() {
        List<ItemStack> evicted = new ArrayList<>();
        boolean removed = patterns.removeIf(stored -> {
            ItemStack stack = stored.pattern.getStack();
            if (stack.isEmpty()) {
                return stored.preservedNbt == null;
            }
            if (RepindexConfig.canEnterLibrary(stack)) {
                return false;
            }
            evicted.add(stack.copyWithCount(1));
            return true;
        });
        if (removed) {
            rebuildIndex();
            setDirty();
            refreshSizeTracking();
        }
        return evicted;
    }

    /**
     * Same filter as findComplete's first pass: non-empty, completion of at least 1 and admitted
     * by config, in list order.
     */
    private List<MatterPattern> buildComplete() {
        List<MatterPattern> result = new ArrayList<>();
        for (StoredPattern stored : patterns) {
            ItemStack stack = stored.pattern.getStack();
            if (!stack.isEmpty()
                    && stored.pattern.getCompletion() >= 1.0F
                    && RepindexConfig.canEnterLibrary(stack)) {
                result.add(stored.pattern);
            }
        }
        return result;
    }

    private void rebuildIndex() {
        itemIndex.clear();
        for (StoredPattern stored : patterns) {
            addToIndex(itemIndex, stored.pattern);
        }
        dropCompleteCache();
    }

    private void dropCompleteCache() {
        completeCache = null;
        completeCacheEpoch = -1;
    }

    private void readPatterns(CompoundTag list, HolderLookup.Provider registries) {
        patterns.clear();
        appendPatterns(list, registries);
    }

    /**
     * Each entry is copied, so a raw tag kept for an empty stack does not share structure with the
     * source tag; a null list adds nothing.
     */
    private void appendPatterns(CompoundTag list, HolderLookup.Provider registries) {
        if (list == null) {
            return;
        }

        for (String key : list.getAllKeys()) {
            CompoundTag entry = list.getCompound(key).copy();
            MatterPattern pattern = new MatterPattern();
            pattern.deserializeNBT(registries, entry);
            patterns.add(new StoredPattern(pattern, pattern.getStack().isEmpty() ? entry : null));
        }
    }

    /**
     * A pattern whose stack loaded empty is written back from its raw tag instead of being
     * reserialized.
     */
    private CompoundTag writePatternEntry(StoredPattern stored, HolderLookup.Provider registries) {
        if (stored.preservedNbt != null && stored.pattern.getStack().isEmpty()) {
            return stored.preservedNbt;
        }
        return stored.pattern.serializeNBT(registries);
    }

    private void attach(UUID owner, Path folder, HolderLookup.Provider registries) {
        this.registries = registries;
        if (this.owner != null) {
            return;
        }
        this.owner = owner;
        this.folder = folder;
        loadExtraShards(registries);
        refreshSizeTracking();
    }

    /**
     * Estimates the entry as its serialized size plus 20. Example: a last shard at 1,966,000 bytes
     * and a 200-byte entry would exceed 1,966,080, so the count becomes 2 and the new last shard
     * starts at 264. Only the estimate changes; the real split happens in save().
     */
    private void reserveShardForNewPattern(HolderLookup.Provider registries, MatterPattern pattern) {
        int entryBytes = uncompressedSize(pattern.serializeNBT(registries)) + 20;
        if (lastShardUncompressedBytes + entryBytes <= SHARD_MAX_BYTES) {
            lastShardUncompressedBytes += entryBytes;
            return;
        }
        shardCount++;
        long prevDisk = shardDiskBytes.isEmpty() ? -1L : shardDiskBytes.getLast();
        Repindex.LOGGER.info("Library {} last shard {} uncompressed bytes (gzip {}) + {} would exceed {}; next save uses shard {}",
                owner,
                lastShardUncompressedBytes,
                prevDisk,
                entryBytes,
                SHARD_MAX_BYTES,
                shardCount);
        lastShardUncompressedBytes = 64 + entryBytes;
    }

    /**
     * Needs registries to serialize, so it does nothing before the first attach.
     */
    private void refreshSizeTracking() {
        if (registries == null) {
            return;
        }
        List<CompoundTag> shards = splitPatternShards(registries);
        syncSizeFromShards(shards);
        refreshDiskSizes();
    }

    private void syncSizeFromShards(List<CompoundTag> shards) {
        shardCount = Math.max(1, shards.size());
        CompoundTag last = shards.isEmpty() ? new CompoundTag() : shards.getLast();
        // Adds 64 to the last shard's measured size, matching the overhead allowance used
        // elsewhere.
        lastShardUncompressedBytes = uncompressedSize(last) + 64;
    }

    /**
     * Checks files 1 through 63 and stops at the first missing one.
     */
    private void refreshDiskSizes() {
        shardDiskBytes.clear();
        if (folder == null || owner == null) {
            return;
        }
        for (int index = 1; index < 64; index++) {
            Path path = shardFile(index);
            if (!Files.exists(path)) {
                break;
            }
            try {
                shardDiskBytes.add(Files.size(path));
            } catch (IOException e) {
                shardDiskBytes.add(-1L);
            }
        }
    }

    /**
     * Reads shard files 2 to 63 until one is missing or unreadable, accepting a payload wrapped in
     * "data" or bare. The flag is set first, so a failed read is not retried.
     */
    private void loadExtraShards(HolderLookup.Provider registries) {
        if (extraShardsLoaded || folder == null || owner == null) {
            return;
        }
        extraShardsLoaded = true;
        boolean loadedAny = false;
        for (int index = 2; index < 64; index++) {
            Path path = shardFile(index);
            if (!Files.exists(path)) {
                break;
            }
            try {
                CompoundTag file = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
                CompoundTag data = file.contains("data") ? file.getCompound("data") : file;
                appendPatterns(data.getCompound("Patterns"), registries);
                loadedAny = true;
            } catch (IOException e) {
                Repindex.LOGGER.error("Could not read library shard {}", path, e);
                break;
            }
        }
        if (loadedAny) {
            rebuildIndex();
        }
    }

    /**
     * Greedy packing: each entry counts its serialized size plus 16 plus its key's digits, and a
     * new shard starts when the next entry would pass the budget. The used > 0 guard lets an
     * oversized entry sit alone rather than start empty shards. The last shard is always added, so
     * at least one is returned.
     */
    private List<CompoundTag> splitPatternShards(HolderLookup.Provider registries) {
        List<CompoundTag> shards = new ArrayList<>();
        CompoundTag current = new CompoundTag();
        int used = 0;
        int keyNumber = 0;
        int shardBytes = 64;
        for (StoredPattern stored : patterns) {
            CompoundTag entry = writePatternEntry(stored, registries);
            int entryBytes = uncompressedSize(entry) + 16 + Integer.toString(used).length();
            if (used > 0 && shardBytes + entryBytes > SHARD_MAX_BYTES) {
                shards.add(current);
                current = new CompoundTag();
                keyNumber = 0;
                shardBytes = 64;
                used = 0;
                // The key restarts at "0" in the new shard, so the digit count is recomputed; used
                // and keyNumber advance together, so the digits are the key's.
                entryBytes = uncompressedSize(entry) + 16 + Integer.toString(used).length();
            }
            current.put(Integer.toString(keyNumber++), entry);
            used++;
            shardBytes += entryBytes;
        }
        shards.add(current);
        return shards;
    }

    /**
     * Writes shard list entry i to file i+1 in the wrapped layout loadExtraShards reads, then
     * deletes higher-numbered leftovers.
     */
    private void writeOverflowShards(List<CompoundTag> shards) {
        if (folder == null || owner == null) {
            return;
        }
        int dataVersion = SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        for (int index = 1; index < shards.size(); index++) {
            CompoundTag out = new CompoundTag();
            CompoundTag data = new CompoundTag();
            data.put("Patterns", shards.get(index));
            out.put("data", data);
            out.putInt("DataVersion", dataVersion);
            Path path = shardFile(index + 1);
            try {
                Files.createDirectories(folder);
                NbtIo.writeCompressed(out, path);
            } catch (IOException e) {
                Repindex.LOGGER.error("Could not write library shard {}", path, e);
            }
        }

        // With two shards this keeps files 1 and 2 and deletes from _3 upward until a number has
        // no file.
        int keepThrough = Math.max(shards.size(), 1) + 1;
        for (int index = keepThrough; index < 64; index++) {
            Path path = shardFile(index);
            if (!Files.exists(path)) {
                break;
            }
            try {
                Files.deleteIfExists(path);
            } catch (IOException e) {
                Repindex.LOGGER.error("Could not remove leftover library shard {}", path, e);
            }
        }
    }

    private Path shardFile(int shardIndex) {
        // Shard 1 maps to repindex_lib_<uuid>.dat and shard 3 to repindex_lib_<uuid>_3.dat.
        String suffix = shardIndex <= 1 ? ".dat" : "_" + shardIndex + ".dat";
        return folder.resolve(FILE_PREFIX + owner + suffix);
    }

    /**
     * Measures the tag's uncompressed NBT encoding; 256 is returned if writing fails.
     */
    private static int uncompressedSize(CompoundTag tag) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(buffer));
            return buffer.size();
        } catch (IOException e) {
            return 256;
        }
    }

    /**
     * Returns the first library stored under "Libraries", or an empty tag when there is none.
     */
    private static CompoundTag firstLegacyList(CompoundTag tag) {
        CompoundTag libraries = tag.getCompound("Libraries");
        for (String key : libraries.getAllKeys()) {
            return libraries.getCompound(key);
        }
        return new CompoundTag();
    }

    /**
     * Copies each UUID-keyed library from the combined file into its own registered, dirty
     * instance, skipping keys that are not UUIDs and players that already have a file. The
     * combined file itself is left in place.
     */
    private static void splitLegacyIfPresent(ServerLevel overworld) {
        if (legacyChecked) {
            return;
        }
        legacyChecked = true;
        Path legacyFile = overworld.getServer().getWorldPath(LevelResource.ROOT).resolve("data").resolve(LEGACY_FILE_ID + ".dat");
        if (!Files.exists(legacyFile)) {
            return;
        }
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(legacyFile, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            Repindex.LOGGER.error("Could not read legacy {}, leaving per-UUID libraries as-is", legacyFile, e);
            return;
        }
        CompoundTag payload = root.contains("data") ? root.getCompound("data") : root;
        CompoundTag libraries = payload.getCompound("Libraries");
        if (libraries.isEmpty()) {
            return;
        }
        HolderLookup.Provider registries = overworld.registryAccess();
        Path folder = dataDir(overworld.getServer());
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            Repindex.LOGGER.error("Could not create {}", folder, e);
            return;
        }
        int split = 0;
        for (String key : libraries.getAllKeys()) {
            UUID id;
            try {
                id = UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            Path perPlayer = folder.resolve(FILE_PREFIX + id + ".dat");
            if (Files.exists(perPlayer)) {
                continue;
            }
            PlayerPatternLibraryData data = new PlayerPatternLibraryData();
            data.readPatterns(libraries.getCompound(key), registries);
            data.rebuildIndex();
            data.setDirty();
            // Registering under fileId makes later computeIfAbsent calls for this player return
            // this instance, and the dirty flag gets it written on the next save.
            overworld.getDataStorage().set(fileId(id), data);
            split++;
        }
        if (split > 0) {
            Repindex.LOGGER.info("Split {} player libraries from {} into per-UUID files. Old file kept as backup.", split, LEGACY_FILE_ID);
        }
    }

    /**
     * Patterns with empty stacks are left out of the index, so find never returns them.
     */
    private static void addToIndex(Map<Item, List<MatterPattern>> index, MatterPattern pattern) {
        if (pattern.getStack().isEmpty()) {
            return;
        }
        index.computeIfAbsent(pattern.getStack().getItem(), k -> new ArrayList<>(1)).add(pattern);
    }

    // A pattern whose stack loaded empty keeps its raw tag so it is written back unchanged.
    private static final class StoredPattern {
        final MatterPattern pattern;
        /**
         * Non-null only for entries whose stack loaded empty.
         */
        final CompoundTag preservedNbt;

        StoredPattern(MatterPattern pattern, CompoundTag preservedNbt) {
            this.pattern = pattern;
            this.preservedNbt = preservedNbt;
        }
    }
}

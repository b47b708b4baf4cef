/*
 * Defines the mod's server config and the static helpers that decide which items may enter the
 * Indexer library, how large it is, and how the Remote Indexer is treated. The spec is built once
 * in the static initializer. The getters wrap config reads in try/catch and fall back to defaults
 * while the config cannot be read. canEnterLibrary first rejects items through blockedFromLibrary,
 * which checks the cant-be-scanned tag, the scan blacklist and Replication's ignored recipe mods.
 * It then requires live matter from HasMatterTag.
 */
package velvelin.repindex;

import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.util.ReplicationTags;

import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

public class RepindexConfig {

    /**
     * DEFAULT_CAP lies between MIN_CAP and MAX_CAP, so the default passes libraryCapacity
     * unchanged.
     */
    public static final int DEFAULT_CAP = 8192;
    public static final int MIN_CAP = 1024;
    public static final int MAX_CAP = 16384;

    public static final int DEFAULT_REMOTE_EMC = 32;
    /**
     * Matched against the remote_emc value after trimming, ignoring case.
     */
    public static final String REMOTE_EMC_DISABLED = "Disabled";

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue INDEXER_CAP;
    public static final ModConfigSpec.BooleanValue DEBUG_LOG;
    public static final ModConfigSpec.BooleanValue REMOTE_ENABLED;
    /**
     * Typed as Object so the value can be either a number or the string Disabled; validRemoteEmc
     * decides which forms are accepted.
     */
    public static final ModConfigSpec.ConfigValue<Object> REMOTE_EMC;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SCAN_BLACKLIST;

    /**
     * Default ignore list. Manual scan, Inventory Scanner, chip import and cards skip these;
     * they never enter the library.
     */
    public static final List<String> DEFAULT_SCAN_BLACKLIST = List.of(
            "minecraft:bedrock",
            "minecraft:barrier"
    );

    static {
        var builder = new ModConfigSpec.Builder();
        DEBUG_LOG = builder
                .comment(
                        "Write logs/repindex.log (matter network, bulk tanks, disintegrator queue).",
                        "Default false. The file is emptied on each server start.",
                        "Also toggle with /repindex debug on|off."
                )
                .define("debuglog", false);
        // The range accepts values from 1 upward, below MIN_CAP; libraryCapacity raises 1 through
        // 1023 to 1024 instead of the spec rejecting them.
        INDEXER_CAP = builder
                .comment(
                        "Max patterns stored per player UUID (complete + incomplete).",
                        "Default " + DEFAULT_CAP + ", max " + MAX_CAP + ".",
                        "Values below " + MIN_CAP + " are raised to " + MIN_CAP + ".",
                        "Values above " + MAX_CAP + " are capped at " + MAX_CAP + "."
                )
                .defineInRange("indexercap", DEFAULT_CAP, 1, MAX_CAP);
        REMOTE_ENABLED = builder
                .comment(
                        "If false, the Remote Indexer cannot be crafted or used.",
                        "The Terminal + Eye recipe is removed. A barrier-block recipe is used instead",
                        "so packs without KubeJS still have no survival craft.",
                        "Hidden from the Replication creative tab. Matter is cleared.",
                        "ProjectE EMC is set to 0 (not EMCable: hasValue is > 0). 0 is not a free craft; 1 would be free."
                )
                .define("RemoteEnabled", true);
        // The validator rejects anything that is not a number or numeric string of at least 1, or
        // Disabled.
        REMOTE_EMC = builder
                .comment(
                        "ProjectE after-value for the Remote Indexer.",
                        "Default " + DEFAULT_REMOTE_EMC + ". Integer 1 or higher, or Disabled.",
                        "Disabled leaves EMC to ProjectE (usually the Terminal + Eye recipe).",
                        "Ignored when RemoteEnabled is false (EMC 0 = not EMCable, not free).",
                        "Quote Disabled: remote_emc=\"Disabled\".",
                        "Reload or reopen the world after changing."
                )
                .define("remote_emc", DEFAULT_REMOTE_EMC, RepindexConfig::validRemoteEmc);
        SCAN_BLACKLIST = builder
                .comment(
                        "Item ids that never enter the Indexer library (manual scan, Inv Scan, chip import, card, /repindex maxdatabase).",
                        "Default is bedrock and barrier.",
                        "Add more as namespace:path. Reload or reopen the world after changing."
                )
                .defineListAllowEmpty(
                        "scanblacklist",
                        DEFAULT_SCAN_BLACKLIST,
                        () -> "",
                        RepindexConfig::validItemId
                );
        SPEC = builder.build();
    }

    /** Configured library cap, clamped to {@link #MIN_CAP}..{@link #MAX_CAP}. */
    public static int libraryCapacity() {
        // Example: a configured 500 returns 1024, and 9000 returns 9000; the upper branch only
        // matters if a value above 16384 gets past the spec.
        int configured = INDEXER_CAP.get();
        if (configured < MIN_CAP) {
            return MIN_CAP;
        }
        return configured > MAX_CAP ? MAX_CAP : configured;
    }

    /** True for null/empty stacks, the cant-be-scanned tag, scan blacklist or ignored recipe mods. */
    public static boolean blockedFromLibrary(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return true;
        }
        // Checked in this order: the Replication tag first, then the configured blacklist, then
        // the item's namespace against ignored recipe mods.
        return stack.is(ReplicationTags.CANT_BE_SCANNED)
                || isScanBlacklisted(stack)
                || isIgnoredRecipeModItem(stack);
    }

    /** True when the item may enter the library (has live Replication matter and is not blocked). */
    public static boolean canEnterLibrary(ItemStack stack) {
        if (blockedFromLibrary(stack)) {
            return false;
        }
        // The blocked check runs first, so blocked stacks never reach the Replication lookups in
        // hasLiveMatter.
        return HasMatterTag.hasLiveMatter(stack);
    }

    public static boolean isIgnoredRecipeModItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A null registry key counts as not ignored.
        return id != null && isIgnoredRecipeMod(id.getNamespace());
    }

    /** Namespace listed in Replication's ignored recipe mods; items from these mods are never in the library. */
    public static boolean isIgnoredRecipeMod(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return false;
        }
        // Matching ignores case on both sides and trims config entries, so an entry " Minecraft "
        // matches the namespace minecraft.
        String ns = namespace.toLowerCase(Locale.ROOT);
        try {
            for (String mod : ReplicationConfig.RecipeCalculation.IGNORED_RECIPE_MODS) {
                if (mod != null && ns.equals(mod.trim().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isScanBlacklisted(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return isScanBlacklisted(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static boolean isScanBlacklisted(ResourceLocation itemId) {
        if (itemId == null) {
            return false;
        }
        // The comparison uses the full namespace:path string. Entries are trimmed but compared
        // case-sensitively, so "minecraft:bedrock " matches and "Minecraft:Bedrock" does not.
        String id = itemId.toString();
        try {
            for (String entry : SCAN_BLACKLIST.get()) {
                if (entry != null && id.equals(entry.trim())) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            for (String entry : DEFAULT_SCAN_BLACKLIST) {
                if (id.equals(entry)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean remoteEnabled() {
        try {
            return REMOTE_ENABLED.get();
        } catch (Exception ignored) {
            return true;
        }
    }

    /** Empty when set to Disabled; fixed ProjectE after-value otherwise. */
    public static OptionalLong remoteEmc() {
        Object raw;
        try {
            raw = REMOTE_EMC.get();
        } catch (Exception ignored) {
            // An unreadable config gives the default of 32, not Disabled.
            return OptionalLong.of(DEFAULT_REMOTE_EMC);
        }
        return parseRemoteEmc(raw);
    }

    static boolean validItemId(Object raw) {
        if (raw instanceof String text) {
            String trimmed = text.trim();
            return !trimmed.isEmpty() && ResourceLocation.tryParse(trimmed) != null;
        }
        return false;
    }

    /**
     * Example: 5 and "5" pass, " disabled " passes, while 0, "0" and "abc" fail.
     */
    static boolean validRemoteEmc(Object raw) {
        if (raw instanceof Number number) {
            return number.longValue() >= 1L;
        }
        if (raw instanceof String text) {
            String trimmed = text.trim();
            if (trimmed.equalsIgnoreCase(REMOTE_EMC_DISABLED)) {
                return true;
            }
            try {
                return Long.parseLong(trimmed) >= 1L;
            } catch (NumberFormatException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Numbers of 1 or more are used as is, and values below 1 become empty, the same as Disabled.
     * Example: 0 gives empty, "abc" gives 32, and any other type gives the default of 32.
     */
    static OptionalLong parseRemoteEmc(Object raw) {
        if (raw instanceof Number number) {
            long value = number.longValue();
            return value >= 1L ? OptionalLong.of(value) : OptionalLong.empty();
        }
        if (raw instanceof String text) {
            String trimmed = text.trim();
            if (trimmed.equalsIgnoreCase(REMOTE_EMC_DISABLED)) {
                return OptionalLong.empty();
            }
            try {
                long value = Long.parseLong(trimmed);
                return value >= 1L ? OptionalLong.of(value) : OptionalLong.empty();
            } catch (NumberFormatException ignored) {
                return OptionalLong.of(DEFAULT_REMOTE_EMC);
            }
        }
        return OptionalLong.of(DEFAULT_REMOTE_EMC);
    }
}

/*
 * Builds the item tag #c:has_matter from Replication's live matter calculation and binds it into
 * the item registry. When the calculation status reaches CALCULATED, a server tick starts a daemon
 * thread that probes each registered item's default stack. An item is kept when its name is in the
 * cached sync tag and its compound has a positive amount with a real matter name. The result is
 * then handed back to the server thread and bound. A static flag blocks repeat rebuilds, and three
 * events clear it so that the next calculated tick rebuilds the tag.
 */
package velvelin.repindex;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.mixin.NamedHolderSetAccess;
import velvelin.repindex.mixin.ReplicationCalculationAccess;

/**
 * {@code #c:has_matter} — full item list built from live {@link com.buuz135.replication.calculation.ReplicationCalculation}.
 */
@EventBusSubscriber(modid = Repindex.MOD_ID)
public final class HasMatterTag {

    /**
     * The registry tag under this key is the one that bind replaces wholesale.
     */
    public static final TagKey<Item> HAS_MATTER = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "has_matter"));

    /**
     * True once a rebuild has been scheduled for the current calculated state; only the three
     * event handlers below read or write it.
     */
    private static boolean serverApplied;

    private HasMatterTag() {
    }

    /**
     * getOrCreateTag creates the named set if it does not exist yet, so binding works even when no
     * datapack defines the tag.
     */
    public static void bind(List<Holder<Item>> holders) {
        HolderSet.Named<Item> set = BuiltInRegistries.ITEM.getOrCreateTag(HAS_MATTER);
        // Widens the element type to Holder<?> for the accessor; List.copyOf then gives it an
        // unmodifiable copy, so later changes to the caller's list do not reach the tag.
        List<Holder<?>> raw = new ArrayList<>(holders.size());
        raw.addAll(holders);
        ((NamedHolderSetAccess) set).repindex$bind(List.copyOf(raw));
        Repindex.LOGGER.info("#c:has_matter bound {} items", holders.size());
    }

    /**
     * A null or empty compound gives false. Values that round up to zero or less, have no matter,
     * or are named empty or "empty" in any case are skipped rather than failing. The first value
     * that survives these checks returns true.
     */
    public static boolean hasPositiveAmounts(MatterCompound compound) {
        if (compound == null || compound.getValues().isEmpty()) {
            return false;
        }
        for (MatterValue value : compound.getValues().values()) {
            if (value == null || NumberUtils.customCeil(value.getAmount()) <= 0) {
                continue;
            }
            IMatterType matter = value.getMatter();
            if (matter == null || matter.getName() == null || matter.getName().isEmpty()
                    || "empty".equalsIgnoreCase(matter.getName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static boolean hasLiveMatter(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Any exception from the Replication lookups below counts as no matter instead of
        // propagating.
        try {
            // Only items present in the cached sync tag count as having matter.
            CompoundTag sync = ReplicationCalculationAccess.repindex$cachedSyncTag();
            // Before the calculation has cached a sync tag, no item counts as having matter.
            if (sync == null || sync.isEmpty()) {
                return false;
            }
            if (!sync.contains(ReplicationCalculation.getNameFromStack(stack))) {
                return false;
            }
            return hasPositiveAmounts(ReplicationCalculation.getMatterCompound(stack));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Walks the whole item registry, testing one default stack per item; onTick runs this off the
     * server thread.
     */
    public static List<Holder<Item>> collectFromLiveMatter() {
        List<Holder<Item>> result = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack probe = item.getDefaultInstance();
            if (hasLiveMatter(probe)) {
                result.add(item.builtInRegistryHolder());
            }
        }
        return result;
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Any status other than CALCULATED resets the flag, so a later recalculation triggers a
        // fresh bind.
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) {
            serverApplied = false;
            return;
        }
        if (serverApplied) {
            return;
        }
        // Set before the thread starts, so ticks that arrive while the scan is still running do
        // not start a second one.
        serverApplied = true;
        MinecraftServer server = event.getServer();
        Thread thread = new Thread(() -> {
            List<Holder<Item>> holders = collectFromLiveMatter();
            // Only the scan runs off-thread; the registry write is queued back onto the server
            // thread.
            server.execute(() -> HasMatterTag.bind(holders));
        }, "repindex-has-matter");
        // A daemon thread does not keep the JVM alive if the server shuts down mid-scan.
        thread.setDaemon(true);
        thread.start();
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A null player means the sync goes to all players, as after a reload, so the tag is
        // rebuilt on the next calculated tick.
        if (event.getPlayer() == null) {
            serverApplied = false;
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Cleared so that a new server started in the same process rebuilds the tag.
        serverApplied = false;
    }
}

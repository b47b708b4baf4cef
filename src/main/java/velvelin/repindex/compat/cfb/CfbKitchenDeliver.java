/*
 * Keeps, per terminal location, a list of item requests and fulfils them a piece at a time: want
 * records or raises a request, wanted reports what is still outstanding, and each pull fetches
 * items from whichever storage mod is loaded, hands them to the terminal and returns any surplus
 * to storage. Requests live in a static map keyed by dimension and block position, so they are
 * tied to the location rather than to one block entity object. Each request is dropped once filled
 * or after a fixed number of pulls, and clear empties everything.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.RemoteTerminalBlockEntity;

/**
 * Remembers items a terminal still wants and, on each pull, moves them from attached storage
 * into the terminal until the amount is delivered or the request times out.
 */
final class CfbKitchenDeliver {
    /**
     * Number of pull calls a request survives; each pull on its terminal counts it down by one
     * whether or not anything moved.
     */
    private static final int TIMEOUT_PULLS = 6000;

    /**
     * Pending requests per terminal location; pull removes a location's entry once its list is
     * empty.
     */
    private static final Map<GlobalPos, List<Want>> WANTS = new ConcurrentHashMap<>();
    /**
     * Per-thread guard so that a pull started again on the same thread while items are being
     * handed over returns at once instead of recursing.
     */
    private static final ThreadLocal<Boolean> PULLING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private CfbKitchenDeliver() {}

    static void want(RemoteTerminalBlockEntity terminal, ItemStack stack, int count) {
        GlobalPos pos = where(terminal);
        if (pos == null || stack == null || stack.isEmpty() || count <= 0) return;

        List<Want> wants = WANTS.computeIfAbsent(pos, k -> new ArrayList<>());
        // A repeat request for the same item and components raises the remaining amount to the
        // larger value rather than adding: asking for 5 then 3 leaves 5 outstanding.
        for (Want w : wants) {
            if (ItemStack.isSameItemSameComponents(w.stack, stack)) {
                w.left = Math.max(w.left, count);
                return;
            }
        }
        // Only a single-item copy is stored as the match template, apart from the caller's stack.
        wants.add(new Want(stack.copyWithCount(1), count));
    }

    static int wanted(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        GlobalPos pos = where(terminal);
        List<Want> wants = pos == null ? null : WANTS.get(pos);
        if (wants == null || stack == null || stack.isEmpty()) return 0;

        int total = 0;
        for (Want w : wants) {
            // Any request for the same item also matches regardless of components, so each such
            // entry adds its remaining count to the total; negative remainders count as zero.
            if (ItemStack.isSameItemSameComponents(w.stack, stack) || w.stack.is(stack.getItem())) {
                total += Math.max(0, w.left);
            }
        }
        return total;
    }

    static void pull(RemoteTerminalBlockEntity terminal) {
        GlobalPos pos = where(terminal);
        List<Want> wants = pos == null ? null : WANTS.get(pos);
        // Nothing to do without requests, and a nested call while this thread is already pulling
        // is skipped.
        if (wants == null || wants.isEmpty() || Boolean.TRUE.equals(PULLING.get())) return;

        PULLING.set(Boolean.TRUE);
        try {
            // Iterating a snapshot lets entries be removed from the live list inside the loop.
            for (Want w : List.copyOf(wants)) {
                // The timeout is counted down before the fill check, so an expired or already
                // filled request is discarded without a storage lookup.
                if (--w.timeout <= 0 || w.left <= 0) {
                    wants.remove(w);
                    continue;
                }

                ItemStack got = take(terminal, w.stack, w.left);
                if (got.isEmpty()) continue;

                // The terminal may accept only part: if 10 are taken and 3 come back, 7 are
                // subtracted from the remainder and the 3 go back to storage.
                ItemStack left = terminal.acceptAndDump(got);
                int moved = got.getCount() - left.getCount();
                w.left -= moved;
                if (!left.isEmpty()) putBack(terminal, left);
                if (w.left <= 0) wants.remove(w);
            }
            if (wants.isEmpty()) WANTS.remove(pos);
        } finally {
            PULLING.set(Boolean.FALSE);
        }
    }

    static void clear() {
        WANTS.clear();
    }

    /**
     * Backends are tried in a fixed order, Tom's Storage, AE2, then Refined Storage, and the first
     * non-empty extraction wins; with none loaded or none yielding, the result is empty.
     */
    private static ItemStack take(RemoteTerminalBlockEntity terminal, ItemStack stack, int count) {
        if (ModList.get().isLoaded("toms_storage")) {
            ItemStack taken = velvelin.repindex.compat.toms.TomsTerminals.pull(terminal, stack, count);
            if (!taken.isEmpty()) return taken;
        }
        if (ModList.get().isLoaded("ae2")) {
            ItemStack taken = CfbAe2Craft.extract(terminal, stack, count);
            if (!taken.isEmpty()) return taken;
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            return CfbRsCraft.extract(terminal, stack, count);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Each loaded backend receives whatever the previous one could not insert, in the same order
     * as take.
     */
    private static void putBack(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (ModList.get().isLoaded("toms_storage")) {
            stack = velvelin.repindex.compat.toms.TomsTerminals.push(terminal, stack);
            if (stack.isEmpty()) return;
        }
        if (ModList.get().isLoaded("ae2")) {
            stack = CfbAe2Craft.insert(terminal, stack);
            if (stack.isEmpty()) return;
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            stack = CfbRsCraft.insert(terminal, stack);
        }
        // What no storage takes back drops at the terminal instead of vanishing.
        if (!stack.isEmpty()) Block.popResource(terminal.getLevel(), terminal.getBlockPos(), stack);
    }

    /**
     * A terminal without a level has no key, so want, wanted and pull then do nothing for it.
     */
    private static GlobalPos where(RemoteTerminalBlockEntity terminal) {
        if (terminal == null || terminal.getLevel() == null) return null;
        return GlobalPos.of(terminal.getLevel().dimension(), terminal.getBlockPos());
    }

    /**
     * One outstanding request: a single-item template, the count still to deliver, and the pulls
     * remaining before it expires.
     */
    private static final class Want {
        private final ItemStack stack;
        private int left;
        private int timeout = TIMEOUT_PULLS;

        private Want(ItemStack stack, int left) {
            this.stack = stack;
            this.left = left;
        }
    }
}

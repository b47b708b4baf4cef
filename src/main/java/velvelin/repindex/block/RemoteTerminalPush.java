package velvelin.repindex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Pushes items from the remote terminal's output inventory into the block behind it (opposite
 * {@link RemoteTerminalBlock#FACING_HORIZONTAL}), when that neighbour has an {@link IItemHandler},
 * simulating each insert before moving anything.
 * <p>
 * Neighbours that look like pipes or cables are skipped. {@link #isPipeLike(BlockState, BlockEntity)}
 * is best-effort (block ids, class names and the {@link #NO_AUTO_PUSH} block tag).
 */
public final class RemoteTerminalPush {

    /**
     * Blocks in this tag are treated as pipe-like and never pushed into.
     */
    static final TagKey<Block> NO_AUTO_PUSH = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("repindex", "no_auto_push"));

    private RemoteTerminalPush() {
    }

    /**
     * Moves as much of each output slot as the block behind the terminal will take. This runs only
     * on the server, and does nothing when there is no output handler. It also stops when the
     * neighbour is air, pipe-like, has no item handler, or exposes the same handler as the output.
     */
    static void intoBack(
            Level level, BlockPos terminalPos, BlockState state, @Nullable IItemHandler output) {
        if (output == null || level.isClientSide) {
            return;
        }
        Direction front = state.getValue(RemoteTerminalBlock.FACING_HORIZONTAL);
        Direction back = front.getOpposite();
        BlockPos neighborPos = terminalPos.relative(back);
        BlockState neighbor = level.getBlockState(neighborPos);
        if (neighbor.isAir()) {
            return;
        }
        BlockEntity neighborEntity = level.getBlockEntity(neighborPos);
        if (isPipeLike(neighbor, neighborEntity)) {
            return;
        }
        // The neighbour is queried on its side facing the terminal, which is the terminal's front direction.
        @Nullable IItemHandler dest = level.getCapability(Capabilities.ItemHandler.BLOCK, neighborPos, front);
        // A neighbour that hands back the output handler itself is skipped, so items are never
        // extracted and reinserted into the same inventory.
        if (dest == null || dest == output) {
            return;
        }
        for (int s = 0; s < output.getSlots(); s++) {
            // This simulated extract takes up to the slot limit, to see what could leave the slot
            // without moving anything.
            ItemStack sim = output.extractItem(s, output.getSlotLimit(s), true);
            if (sim.isEmpty()) {
                continue;
            }
            // This simulated insert finds how much the destination accepts. For example, 64
            // offered with 40 left over gives an amount of 24.
            ItemStack left = ItemHandlerHelper.insertItem(dest, sim, true);
            int amount = sim.getCount() - left.getCount();
            if (amount <= 0) {
                continue;
            }
            // Only the accepted amount is really extracted, so the destination is never offered
            // more than the simulation allowed.
            ItemStack pulled = output.extractItem(s, amount, false);
            ItemStack rest = ItemHandlerHelper.insertItem(dest, pulled, false);
            // Anything the real insert still refuses goes back into the slot it came from.
            if (!rest.isEmpty()) {
                output.insertItem(s, rest, false);
            }
        }
    }

    /**
     * Best-effort checks for likely pipes, based on the block tag, block id and class names. This may
     * miss or false-positive.
     */
    public static boolean isPipeLike(BlockState state, @Nullable BlockEntity be) {
        // The tag is checked before the id and class-name guesses, so a tagged block is skipped
        // whatever its name.
        if (state.is(NO_AUTO_PUSH)) {
            return true;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (key != null && looksLikePipeId(key)) {
            return true;
        }
        if (be != null && looksLikePipeClass(be.getClass().getName())) {
            return true;
        }
        return looksLikePipeClass(state.getBlock().getClass().getName());
    }

    /**
     * Most words must appear as whole underscore-separated parts of the path. The last three are
     * plain substring matches.
     */
    private static boolean looksLikePipeId(ResourceLocation key) {
        String p = key.getPath();
        return containsToken(p, "pipe")
                || containsToken(p, "cable")
                || containsToken(p, "conduit")
                || containsToken(p, "transporter")
                || containsToken(p, "item_duct")
                || containsToken(p, "itemduct")
                || p.contains("cable_bus") || p.contains("pressurized_tube") || p.contains("netcable");
    }

    /**
     * Class names are lowercased and matched as substrings of the full name, package included.
     */
    private static boolean looksLikePipeClass(String className) {
        String c = className.toLowerCase();
        return c.contains("pipe")
                || c.contains("cablebus")
                || c.contains("conduit")
                || c.contains("transmitter")
                || c.contains("transporter")
                || c.contains("itemduct");
    }

    /** True if {@code token} occurs in {@code path} bounded by the string ends or underscores. */
    private static boolean containsToken(String path, String token) {
        // The search restarts at i + 1, so a later occurrence can still match. For "copper_pipe"
        // the token "pipe" matches, but for "pipeline" it does not, because 'l' follows.
        for (int i = path.indexOf(token); i >= 0; i = path.indexOf(token, i + 1)) {
            boolean leftOk = i == 0 || path.charAt(i - 1) == '_';
            int end = i + token.length();
            boolean rightOk = end == path.length() || path.charAt(end) == '_';
            if (leftOk && rightOk) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Lets a Refined Storage 2 network autocraft a terminal's complete matter patterns, turning each
 * RS request into a job posted through the terminal. On each sync the linked RS network is
 * resolved, a per-terminal Face is rebuilt whenever that network changes, and the patterns are
 * refreshed. Attaching adds a token storage as a storage source and registers the Face as a
 * pattern provider. Each pattern is external, using one token to make one item, and the token
 * storage hands out any number of tokens, so RS can always pay the ingredient. When RS pushes a
 * pattern, accept posts one item via FallbackBridges and holds the RS face.
 */
package velvelin.repindex.compat.bridge;

import com.buuz135.replication.api.pattern.MatterPattern;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternBuilder;
import com.refinedmods.refinedstorage.api.autocrafting.PatternType;
import com.refinedmods.refinedstorage.api.autocrafting.status.TaskStatus;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.autocrafting.task.Task;
import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.ParentContainer;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemPlayerValidator;
import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemTargetBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;

/** RS2 fallback: a token storage plus a pattern provider that posts jobs through the terminal. */
public final class RsFallbackBridge {
    /**
     * The single token resource used as the ingredient of every generated pattern.
     */
    private static final ItemResource TOKEN = ItemResource.ofItemStack(new ItemStack(Items.STRUCTURE_VOID));
    /**
     * One Face per terminal block entity; detach and clear are the only removals.
     */
    private static final Map<RemoteTerminalBlockEntity, Face> FACES = new HashMap<>();

    private RsFallbackBridge() {}

    /**
     * Order per call: check prerequisites, rebuild the Face if the network changed, then refresh
     * patterns.
     */
    public static void sync(RemoteTerminalBlockEntity terminal) {
        Network network = network(terminal);
        Face face = FACES.get(terminal);
        // Losing the network, the binding or the library tears down any existing Face.
        if (network == null || terminal.bind() == null || FallbackBridges.library(terminal) == null) {
            detach(terminal);
            return;
        }
        // Network identity is compared, and the old Face is detached before a new one attaches, so
        // no patterns stay registered twice.
        if (face == null || face.network != network) {
            detach(terminal);
            face = new Face(terminal, network);
            FACES.put(terminal, face);
            face.attach();
        }
        face.refresh();
    }

    public static void detach(RemoteTerminalBlockEntity terminal) {
        Face face = FACES.remove(terminal);
        if (face != null) {
            face.detach();
        }
    }

    public static void clear() {
        // Iterates over a copy because detach removes keys from FACES.
        for (RemoteTerminalBlockEntity terminal : List.copyOf(FACES.keySet())) {
            detach(terminal);
        }
    }

    public static Network network(RemoteTerminalBlockEntity terminal) {
        return networkOf(terminal, true);
    }

    // the linked network without the scanner-range check
    public static Network linkedNetwork(RemoteTerminalBlockEntity terminal) {
        return networkOf(terminal, false);
    }

    /**
     * Resolution returns null at the first failing step: no link or non-server level, missing or
     * unloaded target level, a block entity that is not an RS network item target, no network, or,
     * when range is set, no validator accepting the terminal.
     */
    private static Network networkOf(RemoteTerminalBlockEntity terminal, boolean range) {
        GlobalPos link = terminal.rsLink();
        if (link == null || !(terminal.getLevel() instanceof ServerLevel here)) {
            return null;
        }
        ServerLevel there = here.getServer().getLevel(link.dimension());
        // Positions that are not loaded give null instead of loading them.
        if (there == null || !there.isLoaded(link.pos())) {
            return null;
        }
        if (!(there.getBlockEntity(link.pos()) instanceof NetworkItemTargetBlockEntity target)) {
            return null;
        }
        Network network = target.getNetworkForItem();
        if (network == null) {
            return null;
        }
        if (!range) {
            return network;
        }
        // reachable only when a network validator accepts the terminal's position
        NetworkItemPlayerValidator.PlayerCoordinates coordinates =
                new NetworkItemPlayerValidator.PlayerCoordinates(here.dimension(),
                        new Vec3(terminal.getBlockPos().getX() + 0.5,
                                terminal.getBlockPos().getY() + 0.5,
                                terminal.getBlockPos().getZ() + 0.5));
        // The coordinates are the terminal block's centre, so a terminal at (10, 64, -3) is tested
        // as (10.5, 64.5, -2.5); one accepting validator is enough, and having none makes the
        // network unreachable.
        boolean reachable = network
                .getComponent(GraphNetworkComponent.class)
                .getContainers(NetworkItemPlayerValidator.class).stream()
                .anyMatch(validator -> validator.isValid(coordinates));
        return reachable ? network : null;
    }

    /**
     * Acts as an endless supply: it lists and reports 64 tokens, refuses every insert, and grants
     * any token extraction in full, so extracting 200 tokens returns 200 in both simulate and
     * execute modes.
     */
    private static final class TokenStorage implements Storage {
        @Override
        public Collection<ResourceAmount> getAll() {
            return List.of(new ResourceAmount(TOKEN, 64L));
        }

        @Override
        public long getStored() {
            return 64L;
        }

        @Override
        public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
            return 0L;
        }

        @Override
        public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
            return TOKEN.equals(resource) ? amount : 0L;
        }
    }

    private static final class Face implements PatternProvider {
        private final RemoteTerminalBlockEntity terminal;
        private final Network network;
        private final TokenStorage tokens = new TokenStorage();
        /**
         * Maps each built RS pattern to a one-count copy of the item that accept posts.
         */
        private final Map<Pattern, ItemStack> outputs = new HashMap<>();
        /**
         * Set while registered with the autocrafting container; while it is null, refresh does
         * nothing.
         */
        private ParentContainer parent;
        /**
         * The list the current patterns were built from, compared by equals to skip rebuilds.
         */
        private List<MatterPattern> lastComplete;

        private Face(RemoteTerminalBlockEntity terminal, Network network) {
            this.terminal = terminal;
            this.network = network;
        }

        /**
         * Registers as a provider only when the autocrafting component is a ParentContainer;
         * otherwise only the token source is added.
         */
        private void attach() {
            RootStorage storage = network.getComponent(StorageNetworkComponent.class);
            if (storage != null) {
                storage.addSource(tokens);
            }
            AutocraftingNetworkComponent crafting =
                    network.getComponent(AutocraftingNetworkComponent.class);
            if (crafting instanceof ParentContainer container) {
                parent = container;
                onAddedIntoContainer(container);
            }
        }

        /**
         * Removes every pattern from the container before unregistering, then removes the token
         * source and resets state so a later attach rebuilds from scratch.
         */
        private void detach() {
            if (parent != null) {
                for (Pattern pattern : List.copyOf(outputs.keySet())) {
                    parent.remove(this, pattern);
                }
                onRemovedFromContainer(parent);
                parent = null;
            }
            RootStorage storage = network.getComponent(StorageNetworkComponent.class);
            if (storage != null) {
                storage.removeSource(tokens);
            }
            outputs.clear();
            lastComplete = null;
        }

        private void refresh() {
            if (parent == null) {
                return;
            }
            PlayerPatternLibraryData data = FallbackBridges.library(terminal);
            if (data == null) {
                return;
            }
            List<MatterPattern> complete = data.getCompleteForNetwork(FallbackBridges.owner(terminal));
            // Rebuilds only when the complete patterns differ from the last build. A null
            // lastComplete forces the first build after attach or detach.
            if (complete.equals(lastComplete)) {
                return;
            }
            lastComplete = complete;
            // Every old pattern is removed before the new ones are added, so patterns dropped from
            // the library disappear from RS.
            for (Pattern old : List.copyOf(outputs.keySet())) {
                parent.remove(this, old);
            }
            outputs.clear();
            for (MatterPattern pattern : complete) {
                ItemStack stack = pattern.getStack();
                // A matter pattern with an empty stack produces no RS pattern.
                if (stack.isEmpty()) {
                    continue;
                }
                // One token in, one item out; a complete pattern for a stack of 16 items still
                // yields a recipe for 1, and the posted copy also has a count of 1.
                Pattern built = PatternBuilder.pattern(PatternType.EXTERNAL)
                        .ingredient(TOKEN, 1L)
                        .output(ItemResource.ofItemStack(stack), 1L)
                        .build();
                outputs.put(built, stack.copyWithCount(1));
                parent.add(this, built, 0);
            }
        }

        @Override
        public void onAddedIntoContainer(ParentContainer parentContainer) {
            parent = parentContainer;
        }

        @Override
        public void onRemovedFromContainer(ParentContainer parentContainer) {
            // Clears the parent only when the same container is the one letting go.
            if (parent == parentContainer) {
                parent = null;
            }
        }

        /**
         * Tasks are not tracked here, so task hooks do nothing, statuses are empty and amounts are
         * 0.
         */
        @Override
        public void addTask(Task task) {}

        @Override
        public void cancelTask(TaskId taskId) {}

        @Override
        public List<TaskStatus> getTaskStatuses() {
            return List.of();
        }

        @Override
        public long getAmount(ResourceKey resource) {
            return 0L;
        }

        @Override
        public void receivedExternalIteration() {}

        /**
         * Returns LOCKED for an unknown pattern or when the RS face is blocked or the terminal is
         * busy, ACCEPTED on simulate, and on execute posts one item. The offered resources are
         * ignored.
         */
        @Override
        public ExternalPatternSink.Result accept(Pattern pattern,
                Collection<ResourceAmount> resources, Action action) {
            ItemStack output = outputs.get(pattern);
            if (output == null || FallbackBridges.blocked(terminal, FallbackBridges.Face.RS)
                    || FallbackBridges.busy(terminal)) {
                return ExternalPatternSink.Result.LOCKED;
            }
            // A simulated acceptance does not post anything, so a later execute can still be
            // REJECTED if the post fails.
            if (action == Action.SIMULATE) {
                return ExternalPatternSink.Result.ACCEPTED;
            }
            if (!FallbackBridges.post(terminal, output, 1)) {
                return ExternalPatternSink.Result.REJECTED;
            }
            // The RS face is held only after a successful post.
            FallbackBridges.hold(terminal, FallbackBridges.Face.RS);
            return ExternalPatternSink.Result.ACCEPTED;
        }
    }
}

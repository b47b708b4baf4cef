// Stand-in for Refined Storage 2's network and its components (com.refinedmods.refinedstorage.api.network): the connected nodes, their storage and autocrafting.
package com.refinedmods.refinedstorage.common.network;

import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.task.ExternalPatternSink;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.NetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.autocrafting.ParentContainer;
import com.refinedmods.refinedstorage.api.network.autocrafting.PatternProvider;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One object serves as the network and as each of its components. */
public class NodeNetwork implements Network, GraphNetworkComponent, StorageNetworkComponent, AutocraftingNetworkComponent, ParentContainer {
    private final ControllerBlockEntity controller;
    private final List<Storage> sources = new ArrayList<>();
    private final Map<Pattern, PatternProvider> patterns = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();

    NodeNetwork(ControllerBlockEntity controller) { this.controller = controller; }

    @Override
    public <T extends NetworkComponent> T getComponent(Class<T> componentType) { return componentType.isInstance(this) ? componentType.cast(this) : null; }

    @Override
    public <T> Set<T> getContainers(Class<T> container) {
        Set<T> found = new LinkedHashSet<>();
        for (NodeBlockEntity node : controller.connected()) if (container.isInstance(node)) found.add(container.cast(node));
        return found;
    }

    /** The disks on the network, then the sources added to it. */
    private List<Storage> storages() {
        List<Storage> all = new ArrayList<>(getContainers(Storage.class));
        all.addAll(sources);
        return all;
    }

    @Override
    public void addSource(Storage source) { sources.add(source); }

    @Override
    public void removeSource(Storage source) { sources.remove(source); }

    @Override
    public Collection<ResourceAmount> getAll() {
        Map<ResourceKey, Long> total = new LinkedHashMap<>();
        for (Storage storage : storages()) for (ResourceAmount amount : storage.getAll()) total.merge(amount.resource(), amount.amount(), Long::sum);
        return total.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).toList();
    }

    @Override
    public long getStored() { return storages().stream().mapToLong(Storage::getStored).sum(); }

    /** Inserted resources a running task waits for count as its outputs. */
    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        // Storages are filled in list order, disks before added sources, with no priority; Refined
        // Storage 2 fills storages in the order of their priority.
        for (Storage storage : storages()) if (done < amount) done += storage.insert(resource, amount - done, action, actor);
        if (action == Action.EXECUTE) {
            long arrived = done;
            for (Task task : tasks) if (task.output.equals(resource)) arrived -= task.receive(arrived);
            tasks.removeIf(task -> task.awaited == 0);
        }
        return done;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long done = 0;
        for (Storage storage : storages()) if (done < amount) done += storage.extract(resource, amount - done, action, actor);
        return done;
    }

    /**
     * The priority argument is ignored in this stub, so patterns are tried in the order they were
     * added; Refined Storage 2 orders patterns by their autocrafter's priority.
     */
    @Override
    public void add(PatternProvider provider, Pattern pattern, int priority) { patterns.put(pattern, provider); }

    @Override
    public void remove(PatternProvider provider, Pattern pattern) { patterns.remove(pattern, provider); }

    @Override
    public Set<ResourceKey> getOutputs() {
        Set<ResourceKey> outputs = new LinkedHashSet<>();
        for (Pattern pattern : patterns.keySet()) for (ResourceAmount output : pattern.layout().outputs()) outputs.add(output.resource());
        return outputs;
    }

    @Override
    public Set<Pattern> getPatternsByOutput(ResourceKey output) {
        Set<Pattern> found = new LinkedHashSet<>();
        for (Pattern pattern : patterns.keySet()) if (made(pattern, output) > 0) found.add(pattern);
        return found;
    }

    private static long made(Pattern pattern, ResourceKey output) {
        return pattern.layout().outputs().stream().filter(o -> o.resource().equals(output)).mapToLong(ResourceAmount::amount).sum();
    }

    /** Starts a task that makes at least the amount with the first pattern whose ingredients storage holds for every run; they are taken at once. */
    @Override
    public EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken cancellationToken) {
        for (Task task : tasks) if (task.output.equals(resource)) return EnsureResult.TASK_ALREADY_RUNNING;
        // This stub never plans missing ingredients through other patterns and ignores the
        // cancellation token, unlike Refined Storage 2, whose calculation creates child tasks for
        // ingredients it can craft.
        for (Pattern pattern : getPatternsByOutput(resource)) {
            long runs = (amount + made(pattern, resource) - 1) / made(pattern, resource);
            List<ResourceAmount> inputs = new ArrayList<>();
            for (Ingredient ingredient : pattern.layout().ingredients()) {
                ingredient.inputs().stream().filter(input -> extract(input, ingredient.amount() * runs, Action.SIMULATE, actor) == ingredient.amount() * runs)
                        .findFirst().ifPresent(input -> inputs.add(new ResourceAmount(input, ingredient.amount())));
            }
            if (inputs.size() < pattern.layout().ingredients().size()) continue;
            for (ResourceAmount input : inputs) extract(input.resource(), input.amount() * runs, Action.EXECUTE, actor);
            tasks.add(new Task(pattern, resource, List.copyOf(inputs), runs, runs * made(pattern, resource)));
            return EnsureResult.TASK_CREATED;
        }
        return EnsureResult.MISSING_RESOURCES;
    }

    /** Each tick a task hands one run's ingredients to its pattern's provider, when the provider takes them. */
    void runTasks() {
        for (Task task : List.copyOf(tasks)) {
            PatternProvider provider = patterns.get(task.pattern);
            if (task.runs > 0 && provider != null && provider.accept(task.pattern, task.inputs, Action.SIMULATE) == ExternalPatternSink.Result.ACCEPTED
                    && provider.accept(task.pattern, task.inputs, Action.EXECUTE) == ExternalPatternSink.Result.ACCEPTED) {
                task.runs--;
            }
        }
    }

    private static final class Task {
        private final Pattern pattern;
        private final ResourceKey output;
        private final List<ResourceAmount> inputs;
        private long runs;
        private long awaited;

        private Task(Pattern pattern, ResourceKey output, List<ResourceAmount> inputs, long runs, long awaited) {
            this.pattern = pattern;
            this.output = output;
            this.inputs = inputs;
            this.runs = runs;
            this.awaited = awaited;
        }

        /** Counts what arrived, up to what is still awaited, and returns that part. */
        private long receive(long arrived) {
            long taken = Math.min(arrived, awaited);
            awaited -= taken;
            return taken;
        }
    }
}

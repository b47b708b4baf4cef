// Stand-in for Refined Storage 2's AutocraftingNetworkComponent (com.refinedmods.refinedstorage.api.network.autocrafting): patterns and tasks of a network.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.network.NetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;

import java.util.Set;

public interface AutocraftingNetworkComponent extends NetworkComponent {
    Set<ResourceKey> getOutputs();

    Set<Pattern> getPatternsByOutput(ResourceKey output);

    EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor, CancellationToken cancellationToken);

    default EnsureResult ensureTask(ResourceKey resource, long amount, Actor actor) {
        return ensureTask(resource, amount, actor, CancellationToken.NONE);
    }

    enum EnsureResult {
        TASK_CREATED,
        TASK_ALREADY_RUNNING,
        MISSING_RESOURCES
    }
}

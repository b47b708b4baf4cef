// Stand-in for Refined Storage 2's ExternalPatternSink (com.refinedmods.refinedstorage.api.autocrafting.task): receives external pattern inputs.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.Collection;

public interface ExternalPatternSink {
    Result accept(Pattern pattern, Collection<ResourceAmount> resources, Action action);

    enum Result {
        ACCEPTED,
        REJECTED,
        SKIPPED,
        LOCKED
    }
}

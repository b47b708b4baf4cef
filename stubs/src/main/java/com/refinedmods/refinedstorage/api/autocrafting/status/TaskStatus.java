// Stand-in for Refined Storage 2's TaskStatus (com.refinedmods.refinedstorage.api.autocrafting.status): a task's progress report.
package com.refinedmods.refinedstorage.api.autocrafting.status;

import com.refinedmods.refinedstorage.api.autocrafting.task.TaskId;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public record TaskStatus(TaskId id, ResourceKey resource, long amount) {
}

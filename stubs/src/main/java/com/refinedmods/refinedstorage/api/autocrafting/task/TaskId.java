// Stand-in for Refined Storage 2's TaskId (com.refinedmods.refinedstorage.api.autocrafting.task): a task's unique id.
package com.refinedmods.refinedstorage.api.autocrafting.task;

import java.util.UUID;

public record TaskId(UUID id) {
}

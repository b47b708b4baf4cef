// Stand-in for Refined Storage 2's Task (com.refinedmods.refinedstorage.api.autocrafting.task): a running autocrafting task.
package com.refinedmods.refinedstorage.api.autocrafting.task;

public interface Task {
}

// Stand-in for Refined Storage 2's Pattern (com.refinedmods.refinedstorage.api.autocrafting): an identified pattern layout.
package com.refinedmods.refinedstorage.api.autocrafting;

import java.util.UUID;

public record Pattern(UUID id, PatternLayout layout) {
}

// Stand-in for Refined Storage 2's ResourceAmount (com.refinedmods.refinedstorage.api.resource): a resource with an amount.
package com.refinedmods.refinedstorage.api.resource;

public record ResourceAmount(ResourceKey resource, long amount) {
}

// Stand-in for Cooking for Blockheads' CacheHint (net.blay09.mods.cookingforblockheads.api): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.api;

public interface CacheHint {
    CacheHint NONE = new CacheHint() {
    };
}

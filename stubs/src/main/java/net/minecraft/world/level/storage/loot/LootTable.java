// Stand-in for Minecraft's LootTable (net.minecraft.world.level.storage.loot): a drop table built by a Builder (no pools in this stand-in).
package net.minecraft.world.level.storage.loot;

public class LootTable {
    private LootTable() {}

    public static Builder lootTable() { return new Builder(); }

    public static class Builder {
    }
}

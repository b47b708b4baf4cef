// Stand-in for Minecraft's LootTable (net.minecraft.world.level.storage.loot): a drop table built by a Builder (no pools in this stand-in).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    private LootTable() {}

    public static Builder lootTable() { return new Builder(); }
    public List<ItemStack> getRandomItems(LootParams params) { return new ArrayList<>(); }

    public static class Builder {
        public LootTable build() { return new LootTable(); }
    }
}

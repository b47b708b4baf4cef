// Stand-in for Titanium's BasicBlockLootTables (com.hrznstudio.titanium.datagenerator.loot.block): only the members repindex uses.
package com.hrznstudio.titanium.datagenerator.loot.block;

import net.minecraft.world.level.storage.loot.LootTable;

public class BasicBlockLootTables {
    public LootTable.Builder droppingNothing() { return LootTable.lootTable(); }
}

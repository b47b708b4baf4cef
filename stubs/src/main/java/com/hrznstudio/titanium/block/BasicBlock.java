// Stand-in for Titanium's BasicBlock (com.hrznstudio.titanium.block): a named block with tab, loot and drop hooks.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.datagenerator.loot.block.BasicBlockLootTables;
import com.hrznstudio.titanium.tab.TitaniumTab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public class BasicBlock extends Block {
    protected final String registryName;
    private TitaniumTab itemGroup;

    public BasicBlock(String name, BlockBehaviour.Properties properties) {
        super(properties);
        this.registryName = name;
    }

    public void setItemGroup(TitaniumTab group) {
        this.itemGroup = group;
        group.getTabList().add(this);
    }

    // The stand-in loot generator builds no pools; blocks that need a table override this.
    public LootTable.Builder getLootTable(BasicBlockLootTables blockLootTables) { return blockLootTables.droppingNothing(); }

    public NonNullList<ItemStack> getDynamicDrops(BlockState state, Level worldIn, BlockPos pos, BlockState newState, boolean isMoving) {
        NonNullList<ItemStack> stacks = NonNullList.create();
        if (worldIn.getBlockEntity(pos) instanceof ActiveTile<?> tile && tile.getMultiInventoryComponent() != null) {
            for (InventoryComponent<?> inventory : tile.getMultiInventoryComponent().getInventoryHandlers()) {
                for (int slot = 0; slot < inventory.getSlots(); slot++) {
                    if (!inventory.getStackInSlot(slot).isEmpty()) stacks.add(inventory.getStackInSlot(slot));
                }
            }
        }
        return stacks;
    }
}

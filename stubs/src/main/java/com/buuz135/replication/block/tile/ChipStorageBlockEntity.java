// Stand-in for Replication's ChipStorageBlockEntity (com.buuz135.replication.block.tile): holds memory chips and offers their patterns to the network.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.IMatterPatternModifier;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.client.gui.addons.ChipStorageAddon;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ChipStorageBlockEntity extends NetworkBlockEntity<ChipStorageBlockEntity>
        implements IMatterPatternHolder<ChipStorageBlockEntity>, IMatterPatternModifier<ChipStorageBlockEntity> {
    @Save private SidedInventoryComponent<ChipStorageBlockEntity> chips;

    public ChipStorageBlockEntity(BasicTileBlock<ChipStorageBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        this.chips = new SidedInventoryComponent<>("chips", 44, 30, 8, 0);
        this.chips.setInputFilter((stack, slot) -> stack.getItem() instanceof IMatterPatternHolder);
        this.chips.setSlotLimit(1);
        this.chips.setOnSlotChanged((stack, slot) -> syncObject(this.chips));
        addInventory(this.chips);
    }

    @Override
    public ChipStorageBlockEntity getSelf() { return this; }

    public SidedInventoryComponent<ChipStorageBlockEntity> getChips() { return chips; }

    @Override
    public void initClient() {
        super.initClient();
        addGuiAddonFactory(() -> new ChipStorageAddon(44, 30, this));
    }

    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, ChipStorageBlockEntity blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
    }

    private List<ItemStack> chipStacks(Class<?> kind) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < chips.getSlots(); i++) {
            ItemStack stack = chips.getStackInSlot(i);
            if (!stack.isEmpty() && kind.isInstance(stack.getItem())) stacks.add(stack);
        }
        return stacks;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getPatternSlots(ChipStorageBlockEntity element) {
        int slots = 0;
        for (ItemStack stack : chipStacks(IMatterPatternHolder.class)) slots += ((IMatterPatternHolder<ItemStack>) stack.getItem()).getPatternSlots(stack);
        return slots;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MatterPattern> getPatterns(Level level, ChipStorageBlockEntity element) {
        List<MatterPattern> patterns = new ArrayList<>();
        for (ItemStack stack : chipStacks(IMatterPatternHolder.class)) patterns.addAll(((IMatterPatternHolder<ItemStack>) stack.getItem()).getPatterns(level, stack));
        return patterns;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IMatterPatternModifier.ModifierAction addPattern(Level level, ChipStorageBlockEntity element, ItemStack stack, float progress) {
        for (ItemStack chip : chipStacks(IMatterPatternModifier.class)) {
            IMatterPatternModifier.ModifierAction action = ((IMatterPatternModifier<ItemStack>) chip.getItem()).addPattern(level, chip, stack, progress);
            if (action.getType() != IMatterPatternModifier.ModifierType.FULL) {
                syncObject(chips);
                return action;
            }
        }
        return IMatterPatternModifier.ModifierAction.isFull(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removePattern(Level level, ChipStorageBlockEntity element, ItemStack stack) {
        for (ItemStack chip : chipStacks(IMatterPatternModifier.class)) ((IMatterPatternModifier<ItemStack>) chip.getItem()).removePattern(level, chip, stack);
        syncObject(chips);
    }
}

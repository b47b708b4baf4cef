// Stand-in for Replication's DisintegratorBlockEntity (com.buuz135.replication.block.tile): breaks items down into matter and offers it to the network.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.util.ReplicationTags;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class DisintegratorBlockEntity extends NetworkBlockEntity<DisintegratorBlockEntity> implements IMatterTanksSupplier {
    @Save private SidedInventoryComponent<DisintegratorBlockEntity> input;
    private final List<MatterTankComponent<DisintegratorBlockEntity>> matterTankComponents = new ArrayList<>();
    private Queue<MatterStack> queuedMatterStacks = new ArrayDeque<>();

    public DisintegratorBlockEntity(BasicTileBlock<DisintegratorBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        this.input = new SidedInventoryComponent<>("input", 34, 22, 3, 0);
        this.input.setInputFilter((stack, slot) -> !stack.is(ReplicationTags.CANT_BE_DISINTEGRATED) && ReplicationCalculation.getMatterCompound(stack) != null);
        addInventory(input);
        for (int i = 0; i < 4; i++) {
            MatterTankComponent<DisintegratorBlockEntity> tank = new MatterTankComponent<>("tank_" + i, ReplicationConfig.MatterTank.CAPACITY / 4);
            tank.setComponentHarness(this);
            matterTankComponents.add(tank);
        }
    }

    @Override
    public DisintegratorBlockEntity getSelf() { return this; }

    public List<MatterTankComponent<DisintegratorBlockEntity>> getMatterTankComponents() { return matterTankComponents; }

    @Override
    public List<? extends IMatterTank> getTanks() { return matterTankComponents; }

    @Override
    public int getPriority() { return 0; }

    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, DisintegratorBlockEntity blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
        if (queuedMatterStacks.isEmpty()) queueNextItem();
        MatterStack queued = queuedMatterStacks.peek();
        if (queued == null) return;
        for (MatterTankComponent<DisintegratorBlockEntity> tank : matterTankComponents) {
            double filled = tank.fill(queued.copy(), IFluidHandler.FluidAction.EXECUTE);
            queued.shrink(filled);
            if (queued.isEmpty()) {
                queuedMatterStacks.poll();
                break;
            }
        }
    }

    private void queueNextItem() {
        for (int slot = 0; slot < input.getSlots(); slot++) {
            ItemStack stack = input.getStackInSlot(slot);
            MatterCompound compound = stack.isEmpty() ? null : ReplicationCalculation.getMatterCompound(stack);
            if (compound == null) continue;
            for (MatterValue value : compound.getValues().values()) {
                if (value.getAmount() > 0) queuedMatterStacks.add(new MatterStack(value.getMatter(), value.getAmount()));
            }
            input.extractItem(slot, 1, false);
            syncObject(input);
            return;
        }
    }
}

// Stand-in for Replication's BaseMatterTankBlockEntity (com.buuz135.replication.block.tile): a networked tile holding one lockable matter tank.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.container.component.LockableMatterTankBundle;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public abstract class BaseMatterTankBlockEntity<T extends BaseMatterTankBlockEntity<T>> extends NetworkBlockEntity<T>
        implements IMatterTanksSupplier, IMatterTanksConsumer {
    @Save private MatterTankComponent<T> tank;
    @Save private LockableMatterTankBundle<T> lockableMatterTankBundle;
    @Save private boolean voidExcess;
    @Save private int tankPriority;
    private final BooleanSupplier creative;

    public BaseMatterTankBlockEntity(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state, BooleanSupplier creative) {
        super(base, type, pos, state);
        this.creative = creative;
        this.tank = new MatterTankComponent<T>("tank", ReplicationConfig.MatterTank.CAPACITY) {
            @Override
            public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
                double filled = super.fill(resource, action);
                boolean voids = voidExcess && isMatterValid(resource) && (getMatter().isEmpty() || getMatter().isMatterEqual(resource));
                return voids ? resource.getAmount() : filled;
            }

            @Override
            public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
                if (!BaseMatterTankBlockEntity.this.creative.getAsBoolean()) return super.drain(maxDrain, action);
                return getMatter().isEmpty() ? MatterStack.EMPTY : new MatterStack(getMatter(), Math.min(maxDrain, getMatter().getAmount()));
            }
        };
        this.tank.setComponentHarness(getSelf());
        this.tank.setOnContentChange(this::onTankContentChange);
        this.lockableMatterTankBundle = new LockableMatterTankBundle<>(tank);
    }

    public List<MatterTankComponent<T>> getMatterTankComponents() { return List.of(tank); }

    @Override
    public List<? extends IMatterTank> getTanks() { return getMatterTankComponents(); }

    @Override
    public int getPriority() { return tankPriority; }

    public boolean isVoidExcess() { return voidExcess; }

    protected void onTankContentChange() {
        syncObject(lockableMatterTankBundle);
        if (level != null && !level.isClientSide) getNetwork().onTankValueChanged(tank.getMatter().getMatterType());
    }
}

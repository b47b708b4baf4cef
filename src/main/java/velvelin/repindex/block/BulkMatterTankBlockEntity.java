/*
 * Keeps a Replication matter tank locked to a single matter type. applyBulkSettings runs at
 * construction, after every NBT load and on onLoad. It raises the first tank's capacity to
 * Integer.MAX_VALUE, sets the validator and the bundle's locked filter, and turns on void excess
 * through mixin accessors. lockedType resolves the type, normally from the owning block. getTanks
 * hands out TypeLockedTank views that reject other types, cap each fill at
 * BulkMatterTanks.NETWORK_TRANSFER and otherwise delegate to the stored component.
 */
package velvelin.repindex.block;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.MatterTank;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.buuz135.replication.container.component.LockableMatterTankBundle;
import com.hrznstudio.titanium.block.BasicTileBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;

import velvelin.repindex.MatterKinds;
import velvelin.repindex.RepindexDebug;
import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.mixin.BaseMatterTankAccess;
import velvelin.repindex.mixin.LockableMatterTankBundleAccess;

/** Unbounded matter-tank block entity, locked to a single specific matter type. */
public class BulkMatterTankBlockEntity extends BaseMatterTankBlockEntity<BulkMatterTankBlockEntity> {

    public BulkMatterTankBlockEntity(BlockPos blockPos, BlockState blockState) {
        // The cast throws ClassCastException if the block is not a BasicTileBlock.
        super((BasicTileBlock) blockState.getBlock(),
                RepindexRegistry.BULK_MATTER_TANK_BE.get(), blockPos, blockState, () -> false);
        // Running here locks a fresh tile before any NBT arrives; lockedType can already read the
        // block state.
        applyBulkSettings();
    }

    /**
     * Lock the tank to this block's matter type: maximum capacity, a validator and
     * input filter accepting only this type, voided excess and a locked bundle
     * filter. Re-applied after tile NBT loads.
     */
    public void applyBulkSettings() {
        // Resolved once; the validator and filter lambdas capture this value.
        final IMatterType type = lockedType();

        // Only the first component is adjusted, and only if it is a MatterTank.
        if (!getMatterTankComponents().isEmpty() && getMatterTankComponents().get(0) instanceof MatterTank inner) {
            inner.setCapacity(Integer.MAX_VALUE);
            inner.setValidator(stack -> MatterKinds.matches(stack, type));
            MatterStack current = inner.getMatter();
            // Empty contents or contents of another type are replaced by 1.0 of the locked type,
            // so after this the tank is never empty.
            if (current.isEmpty() || !MatterKinds.same(current.getMatterType(), type)) {
                inner.setMatter(new MatterStack(type, 1.0));
            }
        }

        // The cast relies on the mixin accessor being applied to the base class at runtime.
        BaseMatterTankAccess access = (BaseMatterTankAccess) this;
        access.repindex$setVoidExcess(true);
        LockableMatterTankBundle<?> bundle = access.repindex$getBundle();
        bundle.setLocked(true);
        // The filter stack's amount of 1.0 only marks the type.
        bundle.setFilter(new MatterStack(type, 1.0));
        bundle.getTank().setInputFilter(stack -> MatterKinds.matches(stack, type));

        // Push the new filter through the bundle's internal update.
        ((LockableMatterTankBundleAccess) (Object) bundle).repindex$updateFilter();

        // Read back only for the debug line below.
        MatterStack current = getMatterTankComponents().isEmpty() ? MatterStack.EMPTY
                : getMatterTankComponents().get(0).getMatter();
        RepindexDebug.log("bulk apply %s type=%s void=%s locked=%s inner=%s cap=%s filter=%s",
                level == null ? RepindexDebug.pos(worldPosition) : RepindexDebug.pos(getBlockPos()),
                RepindexDebug.type(type),
                access.repindex$getBundle() != null && isVoidExcess(),
                bundle.isLocked(),
                RepindexDebug.matter(current),
                getMatterTankComponents().isEmpty() ? 0.0 : getMatterTankComponents().get(0).getCapacity(),
                RepindexDebug.matter(bundle.getFilter()));
    }

    /**
     * Resolution order: the owning block's type, then non-empty stored matter, then the bundle
     * filter, then EARTH. Example: an entity whose state is not this block and whose tank holds
     * nothing takes the filter type.
     */
    public IMatterType lockedType() {
        if (getBlockState().getBlock() instanceof BulkMatterTankBlock block) {
            return block.matterType();
        }
        if (!getMatterTankComponents().isEmpty()) {
            MatterStack stored = getMatterTankComponents().get(0).getMatter();
            if (!stored.isEmpty() && stored.getMatterType() != MatterType.EMPTY) {
                return stored.getMatterType();
            }
        }
        // getFilter is null-checked, but the bundle itself is not.
        MatterStack filter = ((BaseMatterTankAccess) this).repindex$getBundle().getFilter();
        if (filter != null && !filter.isEmpty() && filter.getMatterType() != MatterType.EMPTY) {
            return filter.getMatterType();
        }
        return MatterType.EARTH;
    }

    @Override
    public List<? extends IMatterTank> getTanks() {
        // Each call builds new views with the current type; the views hold no contents of their
        // own.
        IMatterType type = lockedType();
        List<IMatterTank> tanks = new ArrayList<>();
        for (MatterTankComponent<BulkMatterTankBlockEntity> tank : getMatterTankComponents()) {
            tanks.add(new TypeLockedTank(tank, type, getBlockPos()));
        }
        return tanks;
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Whatever super.loadAdditional restored, capacity, filters and lock are reasserted on
        // top.
        applyBulkSettings();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Applied again once the entity is loaded into its level.
        applyBulkSettings();
    }

    @Override
    public @NotNull BulkMatterTankBlockEntity getSelf() {
        return this;
    }

    /**
     * Tank view delegating to the inner tank that only accepts and drains the
     * locked matter type; a single fill is capped at 4096.
     */
    private static final class TypeLockedTank extends MatterTank {
        private final MatterTankComponent<?> inner;
        private final IMatterType type;
        private final BlockPos pos;

        private TypeLockedTank(MatterTankComponent<?> inner, IMatterType type, BlockPos pos) {
            // This capacity is never seen by callers, since getCapacity and getSpace read the
            // inner tank.
            super(Integer.MAX_VALUE);
            this.inner = inner;
            this.type = type;
            this.pos = pos;
        }

        @Override
        public @NotNull MatterStack getMatter() {
            return inner.getMatter();
        }

        @Override
        public double getMatterAmount() {
            return inner.getMatterAmount();
        }

        @Override
        public double getCapacity() {
            return inner.getCapacity();
        }

        @Override
        public boolean isMatterValid(MatterStack stack) {
            return MatterKinds.matches(stack, type);
        }

        @Override
        public boolean isEmpty() {
            return inner.getMatter().isEmpty();
        }

        @Override
        public double getSpace() {
            // Clamped at 0, so an overfull inner tank reports no space rather than a negative
            // value.
            return Math.max(0.0, inner.getCapacity() - inner.getMatterAmount());
        }

        @Override
        public void setMatter(MatterStack stack) {
            inner.setMatter(stack);
        }

        @Override
        public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
            // Null or empty input returns 0 without touching the inner tank.
            if (resource == null || resource.isEmpty()) return 0;
            // A snapshot taken only for the log line.
            MatterStack before = inner.getMatter().copy();
            boolean matches = MatterKinds.matches(resource, type);
            MatterStack incoming = resource;

            // Only matching input is capped; an offer above NETWORK_TRANSFER is copied and cut to
            // that amount, so the caller's stack keeps its amount.
            if (matches && incoming.getAmount() > BulkMatterTanks.NETWORK_TRANSFER) {
                incoming = incoming.copy();
                incoming.setAmount(BulkMatterTanks.NETWORK_TRANSFER);
            }

            // fillForced skips the inner tank's own validation; the type is checked above.
            double result = matches ? inner.fillForced(incoming, action) : 0;

            // Logs only real fills, not simulations.
            if (action.execute()) {
                RepindexDebug.log("bulk fill %s locked=%s before=%s cap=%s in=%s match=%s result=%s after=%s",
                        RepindexDebug.pos(pos),
                        RepindexDebug.type(type),
                        RepindexDebug.matter(before),
                        inner.getCapacity(),
                        RepindexDebug.matter(resource),
                        matches,
                        result,
                        RepindexDebug.matter(inner.getMatter()));
            }
            return result;
        }

        @Override
        public @NotNull MatterStack drain(double amount, IFluidHandler.FluidAction action) {
            // Draining by amount returns whatever the inner tank holds, without a type check.
            return inner.drain(amount, action);
        }

        @Override
        public @NotNull MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
            // A mismatched request returns EMPTY before the inner tank is touched.
            if (!MatterKinds.matches(resource, type)) {
                return MatterStack.EMPTY;
            }
            return inner.drain(resource, action);
        }
    }
}

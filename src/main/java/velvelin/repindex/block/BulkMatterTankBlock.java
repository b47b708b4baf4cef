/*
 * Defines one tank block per matter type; each is named "bulk_" plus the type's getName plus
 * "_matter_tank", copies iron block properties without occlusion, rotates four ways and uses the
 * matter tank shape for both collision and outline. The block joins a network only through its top
 * and bottom faces. Contents travel with the item. getDrops writes the tile's NBT into the TILE
 * component, and setPlacedBy loads it back before reapplying the bulk settings. A stack without
 * that component is placed as a fresh tank of this block's type.
 */
package velvelin.repindex.block;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.block.shapes.MatterTankShapes;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block_network.INetworkDirectionalConnection;
import com.hrznstudio.titanium.datagenerator.loot.block.BasicBlockLootTables;
import com.hrznstudio.titanium.nbthandler.NBTManager;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velvelin.repindex.item.BulkMatterTanks;

/**
 * Matter tank block parameterized per matter type. It drops as a tank still
 * locked to that type.
 */
public class BulkMatterTankBlock extends RotatableBlock<BulkMatterTankBlockEntity> implements INetworkDirectionalConnection {

    /**
     * The type this block was built for; it supplies the name, the fallback drop, the default
     * placement data and the block entity's lockedType.
     */
    private final IMatterType matterType;

    public BulkMatterTankBlock(IMatterType matterType) {
        super("bulk_" + matterType.getName() + "_matter_tank", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion(), BulkMatterTankBlockEntity.class);
        this.matterType = matterType;
    }

    public IMatterType matterType() {
        return matterType;
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        return BulkMatterTankBlockEntity::new;
    }

    @NotNull
    @Override
    public RotationType getRotationType() {
        return RotationType.FOUR_WAY;
    }

    @NotNull
    @Override
    public VoxelShape getCollisionShape(BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The collision shape matches getShape, so what players bump into is the same as the
        // outline they see.
        return MatterTankShapes.SHAPE;
    }

    @Override
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return MatterTankShapes.SHAPE;
    }

    @Override
    public boolean canConnect(Level level, BlockPos pos, BlockState state, Direction direction) {
        // Only vertical faces connect; a neighbour at any horizontal side never links through this
        // block.
        return direction == Direction.UP || direction == Direction.DOWN;
    }

    @Override
    @Nonnull
    public LootTable.Builder getLootTable(@Nonnull BasicBlockLootTables blockLootTables) {
        // The generated table drops nothing; the only item comes from getDrops below.
        return blockLootTables.droppingNothing();
    }

    /**
     * Drop the tank item stamped with its current tile NBT plus a per-type display
     * name; without a tank tile, drop a fresh tank of this block's type.
     */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        NonNullList<ItemStack> stacks = NonNullList.create();
        ItemStack stack = new ItemStack(this);
        // The tile is present only when the loot context carries a block entity of this class.
        if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof BulkMatterTankBlockEntity tile) {
            // The full tile NBT, contents included, goes into the TILE component so that
            // setPlacedBy can restore it.
            stack.set(ReplicationAttachments.TILE.get(), NBTManager.getInstance().writeTileEntity(tile, new CompoundTag()));
            stack.set(DataComponents.CUSTOM_NAME, BulkMatterTanks.displayName(tile.lockedType()));
        } else {
            // Replaces the plain block stack with the helper-built tank of this block's type.
            stack = BulkMatterTanks.create(matterType);
        }

        stacks.add(stack);
        return stacks;
    }

    @Override
    public NonNullList<ItemStack> getDynamicDrops(BlockState state, Level worldIn, BlockPos pos, BlockState newState, boolean isMoving) {
        // No dynamic drops, so the stack from getDrops is the only way contents leave the block.
        return NonNullList.create();
    }

    @Override
    public void setPlacedBy(@Nonnull Level level, @Nonnull BlockPos pos, @Nonnull BlockState state, @Nullable LivingEntity placer, @Nonnull ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        BlockEntity entity = level.getBlockEntity(pos);

        if (entity instanceof BulkMatterTankBlockEntity tile) {
            if (stack.has(ReplicationAttachments.TILE.get())) {
                // Saved data from a dropped tank restores the previous contents.
                entity.loadCustomOnly(stack.get(ReplicationAttachments.TILE.get()), entity.getLevel().registryAccess());
            } else {
                // An unstamped stack gets default tile data for this type holding
                // BulkMatterTanks.AMOUNT.
                entity.loadCustomOnly(BulkMatterTanks.writeTile(matterType, BulkMatterTanks.AMOUNT), entity.getLevel().registryAccess());
            }
            // Reasserts capacity, filters and lock over whatever the loaded data set.
            tile.applyBulkSettings();
            tile.markForUpdate();
        }
    }
}

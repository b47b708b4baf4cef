/*
 * Gives the replication terminal a block that carries its binds with it. It rotates four ways,
 * uses the native terminal's outline and collision shapes, and creates a
 * RemoteTerminalBlockEntity. When the block is placed, picked or broken, its bind, provider links
 * and owner are copied between the item stack and the block entity, so they survive moving the
 * terminal around.
 */
package velvelin.repindex.block;

import com.buuz135.replication.Replication;
import com.buuz135.replication.block.shapes.ReplicationTerminalShapes;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.util.FacingUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexRegistry;

public class RemoteTerminalBlock extends RotatableBlock<ReplicationTerminalBlockEntity> {

    public RemoteTerminalBlock() {
        // Same shapes as the native replication terminal.
        super("remote_terminal",
                BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion(),
                RemoteTerminalBlockEntity.class);
        setItemGroup(Replication.TAB);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        // Points at the two-argument constructor, which reads the block type back out of the
        // state.
        return RemoteTerminalBlockEntity::new;
    }

    @NotNull
    @Override
    public RotationType getRotationType() {
        // FOUR_WAY limits FACING_HORIZONTAL to the four horizontal directions, which is what both
        // shape() and isBack() switch on.
        return RotationType.FOUR_WAY;
    }

    /**
     * Whether the given side is the face behind the terminal, derived from the same
     * titanium FACING_HORIZONTAL the shape below uses.
     */
    public static boolean isBack(BlockState state, Direction side) {
        // The block entity's itemHandler uses this to decide which face exposes extraction from
        // the output buffer.
        return FacingUtil.getFacingRelative(side,
                state.getValue(FACING_HORIZONTAL)) == FacingUtil.Sideness.BACK;
    }

    @NotNull
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Collision and outline return the same per-facing shape, so entities collide with exactly
        // what the player sees highlighted.
        return shape(state);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    private static VoxelShape shape(BlockState state) {
        Direction rotation = state.getValue(FACING_HORIZONTAL);
        if (rotation == Direction.NORTH) return ReplicationTerminalShapes.NORTH;
        if (rotation == Direction.SOUTH) return ReplicationTerminalShapes.SOUTH;
        if (rotation == Direction.EAST) return ReplicationTerminalShapes.EAST;
        if (rotation == Direction.WEST) return ReplicationTerminalShapes.WEST;
        // Any value other than the four horizontal ones falls back to the north shape.
        return ReplicationTerminalShapes.NORTH;
    }

    /** Mirror a device-bound terminal item's bind onto the placed block, stamp the placer as owner. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base placement logic runs first, and the bind transfer runs only on the server,
        // where the block entity's saved fields are authoritative.
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RemoteTerminalBlockEntity terminal) {
            // Copies bind, provider links and any owner from the item, and overwrites whatever the
            // fresh block entity held.
            terminal.readFromItem(stack);
            // The placer is stamped as owner only when the item carried none, so a bound item
            // keeps its original owner wherever it is placed.
            if (terminal.ownerUuid().isEmpty() && placer != null) {
                terminal.setOwner(placer.getUUID(), placer.getName().getString());
            }
        }
    }

    /** Middle-click pick-block: give back a bound terminal item with the current bind. */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Always a terminal item, never the bare block; if no block entity is present, the item
        // comes back unbound.
        ItemStack stack = new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get());
        if (level.getBlockEntity(pos) instanceof RemoteTerminalBlockEntity terminal) {
            terminal.writeToItem(stack);
        }
        return stack;
    }

    /** Breaking the terminal block returns a bound terminal item (keeps its binds), not a bare block. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        ItemStack stack = new ItemStack(RepindexRegistry.REMOTE_TERMINAL_ITEM.get());
        // The block entity comes from the loot context; if it is absent, the single drop is an
        // unbound terminal item.
        if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof RemoteTerminalBlockEntity terminal) {
            terminal.writeToItem(stack);
        }
        return List.of(stack);
    }

}

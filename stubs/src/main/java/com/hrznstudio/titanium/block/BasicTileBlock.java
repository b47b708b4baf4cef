// Stand-in for Titanium's BasicTileBlock (com.hrznstudio.titanium.block): a block owning a Titanium tile.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.BasicTile;
import com.hrznstudio.titanium.nbthandler.NBTManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BasicTileBlock<T extends BasicTile<T>> extends BasicBlock implements EntityBlock {
    private final Class<? extends T> tileClass;

    public BasicTileBlock(String name, BlockBehaviour.Properties properties, Class<? extends T> tileClass) {
        super(name, properties);
        this.tileClass = tileClass;
        NBTManager.getInstance().scanTileClassForAnnotations(tileClass);
    }

    public Class<? extends T> getTileClass() { return tileClass; }

    public abstract BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory();

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return getTileEntityFactory().create(pos, state); }

    // A right-click on the block goes to its tile's onActivated.
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof BasicTile<?> tile)) return super.useItemOn(stack, state, level, pos, player, hand, hit);
        return tile.onActivated(player, hand, hit.getDirection(), hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <B extends BlockEntity> BlockEntityTicker<B> getTicker(Level level, BlockState state, BlockEntityType<B> type) {
        // This stub returns no ticker on the client, so tiles tick only on the server; Titanium's
        // ticker also runs on the client and calls the tile's client tick there.
        return level.isClientSide ? null : (tickLevel, pos, tickState, be) -> { if (be instanceof BasicTile tile) tile.serverTick(tickLevel, pos, tickState, tile); };
    }
}

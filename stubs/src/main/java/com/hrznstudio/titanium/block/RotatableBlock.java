// Stand-in for Titanium's RotatableBlock (com.hrznstudio.titanium.block): a tile block facing one of 4 or 6 ways.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.BasicTile;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class RotatableBlock<T extends BasicTile<T>> extends BasicTileBlock<T> {
    public static final DirectionProperty FACING_ALL = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty FACING_HORIZONTAL = DirectionProperty.create("subfacing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public RotatableBlock(String name, BlockBehaviour.Properties properties, Class<? extends T> tileClass) {
        super(name, properties, tileClass);
        for (DirectionProperty property : getRotationType().getProperties()) {
            registerDefaultState(defaultBlockState().setValue(property, Direction.NORTH));
        }
    }

    public RotationType getRotationType() { return RotationType.FOUR_WAY; }

    /** A rotatable block faces the player who places it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        DirectionProperty[] properties = getRotationType().getProperties();
        // Here even a SIX_WAY block takes only the player's horizontal direction, so it never
        // faces up or down; Titanium uses the nearest looking direction for six-way blocks.
        return properties.length == 0 ? defaultBlockState() : defaultBlockState().setValue(properties[0], context.getHorizontalDirection().getOpposite());
    }

    public enum RotationType {
        NONE(),
        FOUR_WAY(FACING_HORIZONTAL),
        SIX_WAY(FACING_ALL);

        private final DirectionProperty[] properties;

        RotationType(DirectionProperty... properties) { this.properties = properties; }

        public DirectionProperty[] getProperties() { return properties; }
    }
}

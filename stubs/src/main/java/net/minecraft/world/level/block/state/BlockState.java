// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block plus its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    /**
     * This stub accepts any property and builds a new state, whereas Minecraft rejects properties
     * the block does not declare.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new HashMap<>(getValues());
        next.put(property, value);
        return new BlockState(getBlock(), next);
    }
}

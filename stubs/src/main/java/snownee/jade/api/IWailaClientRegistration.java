// Stand-in for Jade's IWailaClientRegistration (snownee.jade.api): only the members repindex uses.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}

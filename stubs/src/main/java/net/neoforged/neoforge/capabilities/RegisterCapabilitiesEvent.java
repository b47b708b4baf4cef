// Stand-in for NeoForge's RegisterCapabilitiesEvent (net.neoforged.neoforge.capabilities): mod-bus event where capability providers are attached.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** NeoForge's own providers for vanilla blocks come first. */
    public RegisterCapabilitiesEvent() {
        // Wraps only this one chest entity, so each half of a double chest answers alone;
        // NeoForge's chest provider covers the joined double chest.
        registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest));
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.addProvider(type, provider);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        if (items.length == 0) throw new IllegalArgumentException("Must register at least one item");
        for (ItemLike item : items) capability.addProvider(item.asItem(), provider);
    }
}

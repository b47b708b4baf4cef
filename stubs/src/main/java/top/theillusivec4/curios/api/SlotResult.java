// Stand-in for Curios' SlotResult (top.theillusivec4.curios.api): only the members repindex uses.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}

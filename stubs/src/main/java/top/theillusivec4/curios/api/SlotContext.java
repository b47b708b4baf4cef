// Stand-in for Curios' SlotContext (top.theillusivec4.curios.api): only the members repindex uses.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}

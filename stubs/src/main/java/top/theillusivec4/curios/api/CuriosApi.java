// Stand-in for Curios' CuriosApi (top.theillusivec4.curios.api): only the members repindex uses.
package top.theillusivec4.curios.api;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private CuriosApi() {
    }

    public static void registerCurio(Item item, ICurioItem curio) {
        Curios.CURIOS.put(item, curio);
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        // Only players get an inventory here; Curios also gives one to other entity types that its
        // slot data names.
        return Curios.inventory(livingEntity);
    }
}

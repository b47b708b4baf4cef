/*
 * Accessor reading the private recipe field of a Cooking for Blockheads crafting operation, with
 * remapping off so the name is used as written.
 */
package velvelin.repindex.mixin;

import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the recipe of a crafting operation. */
@Mixin(value = CraftingOperation.class, remap = false)
public interface CraftingOperationAccess {

    @Accessor("recipe")
    Recipe<?> repindex$recipe();
}

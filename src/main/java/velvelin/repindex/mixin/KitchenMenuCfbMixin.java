package velvelin.repindex.mixin;

import java.util.List;

import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.cfb.CfbKitchenCraft;
import velvelin.repindex.compat.cfb.CfbKitchenQueue;
import velvelin.repindex.compat.cfb.CfbKitchenShow;

/** Kitchen menu hooks:
 *  - [CfbKitchenShow] may show recipes the menu would hide and repaints
 *    the matrix slots;
 *  - with a remote in reach, craft requests go through only when
 *    [CfbKitchenCraft] allows them. */
@Mixin(value = KitchenMenu.class, remap = false)
public abstract class KitchenMenuCfbMixin {

    /**
     * Menu fields handed to the show, queue and craft helpers.
     */
    @Shadow @Final private Player player;
    @Shadow @Final private KitchenImpl kitchen;

    /**
     * Can only turn a hidden recipe visible; a recipe the menu already shows is never hidden here.
     */
    @Inject(method = "shouldShowRecipe", at = @At("RETURN"), cancellable = true)
    private void repindex$showIndexed(CraftingOperation op,
                                      CallbackInfoReturnable<Boolean> cir) {
        // The original answer is checked first, so the helper runs only for recipes the menu would
        // hide.
        if (!cir.getReturnValueZ()
                && CfbKitchenShow.showIndexed(player, kitchen, op)) {
            cir.setReturnValue(true);
        }
    }

    /** With a remote in reach, cancels the request unless
     *  [CfbKitchenCraft] allows it; without one the stock behaviour stays. */
    @Inject(method = "requestCraft", at = @At("HEAD"), cancellable = true)
    private void repindex$onlyCraftButton(boolean craftFullStack, boolean addToInventory, CallbackInfo ci) {
        if (!CfbKitchenQueue.hasRemote(player, kitchen)) return;
        // Without a remote this line is never reached, so the allow check applies only when a
        // remote is present.
        if (!CfbKitchenCraft.allowRequest()) ci.cancel();
    }

    /** Same gate for the direct craft call. */
    @Inject(method = "craft", at = @At("HEAD"), cancellable = true)
    private void repindex$blockCfbStackCraft(ResourceLocation recipeId,
                                             List<ItemStack> lockedInputs, boolean craftFullStack,
                                             boolean addToInventory, CallbackInfo ci) {
        // Kept identical to the requestCraft gate so that neither entry point crafts while the
        // other is blocked.
        if (!CfbKitchenQueue.hasRemote(player, kitchen)) return;
        if (!CfbKitchenCraft.allowRequest()) ci.cancel();
    }

    /** Lets [CfbKitchenShow] recolor the matrix slots after the menu has
     *  updated them. */
    @Inject(method = "updateMatrixSlots(Lnet/minecraft/world/item/crafting/Recipe;"
            + "Lnet/blay09/mods/cookingforblockheads/crafting/RecipeWithStatus;)V",
            at = @At("RETURN"))
    private void repindex$paintIndexed(Recipe<?> currentRecipe,
                                       RecipeWithStatus currentRecipeStatus, CallbackInfo ci) {
        // Runs at RETURN so the menu's own slot update cannot overwrite the recolouring.
        CfbKitchenShow.paintMatrix(player, kitchen,
                (KitchenMenu) (Object) this, currentRecipeStatus);
    }
}

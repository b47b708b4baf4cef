/*
 * Registers the remote indexer as a Curios accessory and searches a player's curio slots for a
 * remote, by bind position, by any remote, or by owner. All three public lookups pass a predicate
 * to one private helper. That helper returns the first matching curio stack, or ItemStack.EMPTY
 * when the player has no Curios inventory or nothing matches, so callers test isEmpty() rather
 * than null.
 */
package velvelin.repindex.compat.curios;

import java.util.function.Predicate;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.item.RemoteIndexerItem;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class RemoteIndexerCurios {

    private RemoteIndexerCurios() {
    }

    public static void setup() {
        // One shared RemoteCurio instance serves every remote indexer stack, and the registry
        // entry must already be resolvable here because get() is called on it.
        CuriosApi.registerCurio(RepindexRegistry.REMOTE_INDEXER.get(), new RemoteCurio());
    }

    public static ItemStack find(Player player, @Nullable GlobalPos bind) {
        // A null bind is passed through unchanged to RemoteIndexerItem.matches, which decides what
        // it means.
        return find(player, stack -> RemoteIndexerItem.matches(stack, bind));
    }

    public static ItemStack findAny(Player player) {
        return find(player, RemoteIndexerItem::isRemote);
    }

    public static ItemStack findOwned(Player player) {
        return find(player, stack -> RemoteIndexerItem.isOwnedBy(stack, player));
    }

    private static ItemStack find(Player player, Predicate<ItemStack> test) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inventory -> inventory.findFirstCurio(test))
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }

    private static final class RemoteCurio implements ICurioItem {

        @Override
        public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
            // Returning false means using the item from the hand does not equip it into a curio
            // slot.
            return false;
        }

        @Override
        public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource damageSource, boolean recentlyHit, ItemStack stack) {
            // ALWAYS_KEEP leaves the remote in its curio slot on death, whatever the damage source
            // or whether the player was recently hit.
            return ICurio.DropRule.ALWAYS_KEEP;
        }
    }
}

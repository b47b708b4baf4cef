// Stand-in for AE2's AEItemKey (appeng.api.stacks): an item plus its components, compared by value.
package appeng.api.stacks;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack template;

    private AEItemKey(ItemStack template) { this.template = template; }

    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public Item getItem() { return template.getItem(); }

    public ItemStack toStack() { return toStack(1); }

    public ItemStack toStack(int count) { return template.copyWithCount(count); }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEItemKey key && ItemStack.isSameItemSameComponents(template, key.template);
    }

    @Override
    public int hashCode() { return getItem().hashCode(); }

    @Override
    public String toString() { return "AEItemKey[" + getItem() + "]"; }
}

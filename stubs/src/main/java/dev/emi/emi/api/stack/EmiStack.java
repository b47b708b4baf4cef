// Stand-in for EMI's EmiStack (dev.emi.emi.api.stack): only the members repindex uses.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.ItemStack;

public abstract class EmiStack {
    /**
     * Empty stacks wrap as item entries here; EMI returns EmiStack.EMPTY.
     */
    public static EmiStack of(ItemStack stack) {
        return new ItemEmiStack(stack);
    }

    public ItemStack getItemStack() {
        return ItemStack.EMPTY;
    }

    private static final class ItemEmiStack extends EmiStack {
        private final ItemStack stack;

        private ItemEmiStack(ItemStack stack) {
            this.stack = stack.copy();
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }
}

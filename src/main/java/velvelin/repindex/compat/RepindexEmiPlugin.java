/*
 * Sets EMI identity for bulk matter tank items: each tank item compares stacks by their tile data,
 * so tanks with different data become distinct entries.
 */
package velvelin.repindex.compat;

import com.buuz135.replication.ReplicationAttachments;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import velvelin.repindex.item.BulkMatterTanks;

/** EMI identity: bulk tanks compare by tile data and only typed stacks are listed. */
@EmiEntrypoint
public class RepindexEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        Comparison comparison = Comparison.compareData(stack -> BulkMatterTanks.tileOrEmpty(stack.getItemStack()));
        for (Item item : BulkMatterTanks.items()) registry.setDefaultComparison(item, comparison);
        // Hides every tank stack lacking the tile attachment, such as a bare default stack, so
        // only typed variants stay listed.
        registry.removeEmiStacks(stack -> {
            ItemStack itemStack = stack.getItemStack();
            for (Item item : BulkMatterTanks.items()) {
                if (itemStack.is(item) && !itemStack.has(ReplicationAttachments.TILE.get())) return true;
            }
            return false;
        });
        // The typed stacks take the place of the removed untyped ones.
        for (ItemStack typed : BulkMatterTanks.typedStacks())
            registry.addEmiStack(EmiStack.of(typed));
    }
}

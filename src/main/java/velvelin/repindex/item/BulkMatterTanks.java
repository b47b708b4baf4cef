/*
 * Builds and reads the item stacks of the bulk matter tanks. The create overloads turn a matter
 * type or registry id into a stack of the matching tank item, with a tile payload from writeTile
 * and a custom name from displayName. typeFromTile and typeFromId read the type back, falling back
 * to Earth for missing, empty or unknown ids. typedStacks fills the creative tab, and
 * addItemTooltip reads the amount back from the same tile layout that writeTile produces.
 */
package velvelin.repindex.item;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import velvelin.repindex.RepindexRegistry;

/** Shared helpers for the eight Bulk Matter Tank items: stack creation, matter type lookup and tooltips. */
public final class BulkMatterTanks {
    private BulkMatterTanks() {}

    /**
     * Used as the locked filter amount in writeTile and as the capacity figure shown in the
     * tooltip.
     */
    public static final int CAPACITY = Integer.MAX_VALUE;
    public static final double AMOUNT = 1.0;
    public static final double NETWORK_TRANSFER = 4096.0;

    /** "Bulk <Matter> Matter Tank" with italics stripped. */
    public static Component displayName(IMatterType type) {
        String n = type.getName();
        // Only the first character is upper-cased, and an empty name skips charAt(0). For example,
        // "nether" becomes "Bulk Nether Matter Tank".
        n = n.isEmpty() ? n : Character.toUpperCase(n.charAt(0)) + n.substring(1);
        return Component.literal("Bulk " + n + " Matter Tank").withStyle(style -> style.withItalic(false));
    }

    /** The bulk tank item for a matter type, or the Earth one as the fallback default. */
    public static Item itemFor(IMatterType type) {
        // Any type not matched below, including non-vanilla registered types, gets the Earth item
        // while its tile still records the real type.
        if (type == MatterType.NETHER) return RepindexRegistry.BULK_NETHER_MATTER_TANK_ITEM.get();
        if (type == MatterType.ORGANIC) return RepindexRegistry.BULK_ORGANIC_MATTER_TANK_ITEM.get();
        if (type == MatterType.ENDER) return RepindexRegistry.BULK_ENDER_MATTER_TANK_ITEM.get();
        if (type == MatterType.METALLIC) return RepindexRegistry.BULK_METALLIC_MATTER_TANK_ITEM.get();
        if (type == MatterType.PRECIOUS) return RepindexRegistry.BULK_PRECIOUS_MATTER_TANK_ITEM.get();
        if (type == MatterType.LIVING) return RepindexRegistry.BULK_LIVING_MATTER_TANK_ITEM.get();
        if (type == MatterType.QUANTUM) return RepindexRegistry.BULK_QUANTUM_MATTER_TANK_ITEM.get();
        return RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get();
    }

    public static Item[] items() {
        return new Item[]{
            RepindexRegistry.BULK_EARTH_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_NETHER_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_ORGANIC_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_ENDER_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_METALLIC_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_PRECIOUS_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_LIVING_MATTER_TANK_ITEM.get(),
            RepindexRegistry.BULK_QUANTUM_MATTER_TANK_ITEM.get()
        };
    }

    /** New tank item of the given type holding {@link #AMOUNT} of matter. */
    public static ItemStack create(IMatterType type) {
        return create(type, AMOUNT);
    }

    public static ItemStack create(IMatterType type, double amount) {
        CompoundTag tile = writeTile(type, amount);
        ItemStack stack = new ItemStack(itemFor(type));
        stack.set(ReplicationAttachments.TILE.get(), tile);
        // The custom name follows the tile's type, so a type that fell back to the Earth item is
        // still named after its own matter.
        stack.set(DataComponents.CUSTOM_NAME, displayName(type));
        return stack;
    }

    public static ItemStack create(ResourceLocation matterId) {
        IMatterType type = ReplicationRegistry.MATTER_TYPES_REGISTRY.get(matterId);
        // An unknown id or the EMPTY type yields ItemStack.EMPTY instead of a tank, so callers
        // must check isEmpty.
        return type == null || type.equals(MatterType.EMPTY) ? ItemStack.EMPTY : create(type);
    }

    public static ItemStack create(ResourceLocation matterId, double amount) {
        IMatterType type = ReplicationRegistry.MATTER_TYPES_REGISTRY.get(matterId);
        return type == null || type.equals(MatterType.EMPTY) ? ItemStack.EMPTY : create(type, amount);
    }

    /** Tile payload for a locked, void-excess tank of {@code type} holding {@code amount}. */
    public static CompoundTag writeTile(IMatterType type, double amount) {
        // The same stack is written under both "tank" and the bundle's "Tank". Readers in this
        // class try "tank" first and fall back to the bundle.
        MatterStack stack = new MatterStack(type, amount);
        // The filter holds the same type at CAPACITY and is stored with Locked set to true.
        MatterStack filter = new MatterStack(type, CAPACITY);
        CompoundTag tile = new CompoundTag();
        tile.put("tank", stack.writeToNBT(new CompoundTag()));
        tile.putBoolean("voidExcess", true);
        tile.putInt("tankPriority", 0);
        CompoundTag bundle = new CompoundTag();
        bundle.putBoolean("Locked", true);
        bundle.put("Filter", filter.writeToNBT(new CompoundTag()));
        bundle.put("Tank", stack.writeToNBT(new CompoundTag()));
        tile.put("lockableMatterTankBundle", bundle);
        return tile;
    }

    public static IMatterType typeFromId(String id) {
        // A null or empty id maps to Earth. A malformed id makes ResourceLocation.parse throw, and
        // nothing here catches it.
        if (id == null || id.isEmpty()) return MatterType.EARTH;
        IMatterType type = ReplicationRegistry.MATTER_TYPES_REGISTRY.get(ResourceLocation.parse(id));
        return type == null || type.equals(MatterType.EMPTY) ? MatterType.EARTH : type;
    }

    public static IMatterType typeFromTile(CompoundTag tile) {
        if (tile == null) return MatterType.EARTH;
        // NBT tag type 8 is a string, so a non-string MatterName is ignored. For example,
        // tank.MatterName "replication:nether" resolves through typeFromId, while a tile with no
        // "tank" goes on to the bundle filter.
        if (tile.contains("tank") && tile.getCompound("tank").contains("MatterName", 8))
            return typeFromId(tile.getCompound("tank").getString("MatterName"));
        // getCompound returns an empty tag for a missing key, so a tile without a bundle still
        // reaches the Earth fallback without a null check.
        CompoundTag filter = tile.getCompound("lockableMatterTankBundle").getCompound("Filter");
        return filter.contains("MatterName", 8) ? typeFromId(filter.getString("MatterName")) : MatterType.EARTH;
    }

    /** Adds one tank per vanilla matter type to the creative tab. */
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        for (ItemStack stack : typedStacks()) event.accept(stack);
    }

    public static List<ItemStack> typedStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        // Makes one stack per StarterMatterTanks.VANILLA entry, each holding AMOUNT (1.0) of
        // matter.
        for (IMatterType type : StarterMatterTanks.VANILLA) stacks.add(create(type));
        return stacks;
    }

    /** The stack's stored tile data, or an empty tag. */
    public static CompoundTag tileOrEmpty(ItemStack stack) {
        // The default tag is built fresh on each call and is not stored in the stack.
        return stack.getOrDefault(ReplicationAttachments.TILE.get(), new CompoundTag());
    }

    /** Adds the matter type and filled amount lines to a bulk tank's tooltip. */
    public static void addItemTooltip(ItemStack stack, List<Component> tooltip) {
        // Leaves the tooltip unchanged for other items and for tanks without tile data.
        if (!(stack.getItem() instanceof BulkMatterTankItem) || !stack.has(ReplicationAttachments.TILE.get())) return;
        CompoundTag tile = stack.get(ReplicationAttachments.TILE.get());
        if (tile == null) return;
        // Reads the same two places that writeTile fills, preferring "tank" over the bundle's
        // "Tank".
        CompoundTag tank = tile.contains("tank") ? tile.getCompound("tank") : tile.getCompound("lockableMatterTankBundle").getCompound("Tank");
        MatterStack matter = MatterStack.loadMatterStackFromNBT(tank);
        // Both lines are inserted at index 1. The matter line added afterwards pushes this amount
        // line down, so the result reads: name, matter, amount.
        tooltip.add(1, Component.translatable("tooltip.titanium.tank.amount").withStyle(ChatFormatting.GOLD)
            .append(Component.literal(ChatFormatting.WHITE + NumberUtils.getFormatedBigNumber(matter.getAmount()) + ChatFormatting.GOLD + "/" + ChatFormatting.WHITE + NumberUtils.getFormatedBigNumber(CAPACITY)))
            .append(Component.translatable("tooltip.replication.tank.unit").withStyle(ChatFormatting.DARK_AQUA)));
        // getString resolves the translation at this point, so the gold colour code is prepended
        // as plain text to a literal.
        MutableComponent line = Component.literal(ChatFormatting.GOLD + Component.translatable("tooltip.replication.tank.matter").getString());
        if (matter.isEmpty()) line.append(Component.translatable("tooltip.titanium.tank.empty").withStyle(ChatFormatting.WHITE));
        else line.append(Component.translatable(matter.getTranslationKey()));
        // An empty stack shows the translated empty text. Otherwise the matter's own translation
        // key is shown.
        tooltip.add(1, line.withStyle(ChatFormatting.WHITE));
    }
}

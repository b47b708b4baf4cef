package velvelin.repindex.item;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Matter tanks pre-filled with one unit of a chosen matter type and filter-locked to it, offered on the
 * creative tab through {@link #addToCreativeTab}.
 */
public final class StarterMatterTanks {
    /** Each starter tank is pre-filled to exactly this much of its type. */
    public static final double AMOUNT = 1;
    /** Default vanilla matter presets, one starter tank each. */
    public static final IMatterType[] VANILLA = {
            MatterType.EARTH, MatterType.NETHER, MatterType.ORGANIC, MatterType.ENDER,
            MatterType.METALLIC, MatterType.PRECIOUS, MatterType.LIVING, MatterType.QUANTUM
    };

    /**
     * Static helpers only; never instantiated.
     */
    private StarterMatterTanks() {
    }

    /** A matter tank pre-filled to {@link #AMOUNT} of {@code type} and locked to it. */
    public static ItemStack create(IMatterType type) {
        // The same one-unit stack is written twice, as the block's "tank" and as the bundle's
        // "Tank", so both copies hold the same contents.
        MatterStack amount = new MatterStack(type, AMOUNT);
        // the filter holds a full tank's worth of the type so the lock matches it
        MatterStack filter = new MatterStack(type, ReplicationConfig.MatterTank.CAPACITY);

        CompoundTag tile = new CompoundTag();
        tile.put("tank", amount.writeToNBT(new CompoundTag()));
        tile.putBoolean("voidExcess", true);
        tile.putInt("tankPriority", 0);
        CompoundTag bundle = new CompoundTag();
        bundle.putBoolean("Locked", true);
        bundle.put("Filter", filter.writeToNBT(new CompoundTag()));
        bundle.put("Tank", amount.writeToNBT(new CompoundTag()));
        tile.put("lockableMatterTankBundle", bundle);

        // The tile's tank holds the amount, so isEmptyMatterTank is false for this stack.
        ItemStack tank = new ItemStack(ReplicationRegistry.Blocks.MATTER_TANK);
        tank.set(ReplicationAttachments.TILE.get(), tile);
        // Custom names render in italics by default; the style below turns that off.
        tank.set(DataComponents.CUSTOM_NAME, displayName(type));
        return tank;
    }

    private static Component displayName(IMatterType type) {
        String name = type.getName();
        // Only the first letter is raised, e.g. "earth" becomes "Earth Matter Tank". An empty name
        // stays empty, giving " Matter Tank".
        String capitalized = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return Component.literal(capitalized + " Matter Tank")
                .withStyle(style -> style.withItalic(false));
    }

    /** Build a starter tank by matter registry id, or empty if unknown. */
    public static ItemStack create(ResourceLocation typeId) {
        IMatterType type = ReplicationRegistry.MATTER_TYPES_REGISTRY.get(typeId);
        // Unknown ids and the EMPTY type give no tank rather than a tank of nothing.
        if (type == null || type.equals(MatterType.EMPTY)) {
            return ItemStack.EMPTY;
        }
        return create(type);
    }

    /** True for a matter tank whose tile data, if any, holds no matter. */
    public static boolean isEmptyMatterTank(ItemStack stack) {
        CompoundTag tile = stack.getOrDefault(ReplicationAttachments.TILE.get(), new CompoundTag());
        return stack.is(ReplicationRegistry.Blocks.MATTER_TANK.asItem())
                && MatterStack.loadMatterStackFromNBT(tile.getCompound("tank")).isEmpty();
    }

    /** Adds one pre-filled tank per vanilla matter preset to the creative tab. */
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tabs list the tanks in VANILLA order.
        for (IMatterType type : VANILLA) {
            event.accept(create(type));
        }
    }
}

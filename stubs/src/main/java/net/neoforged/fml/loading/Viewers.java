// Stand-in for what JEI, EMI and Jade do with a mod's plugins: find them by their annotation, call them with their registries, and show the result.
package net.neoforged.fml.loading;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiStack;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Viewers {
    private Viewers() {
    }

    /** JEI's item list once the plugins ran: each item's default stack, one entry per subtype (the item plus its interpreter's data), then the plugins' runtime removals and additions. */
    public static List<ItemStack> jeiItems() {
        Map<Item, ISubtypeInterpreter<ItemStack>> interpreters = new HashMap<>();
        List<IModPlugin> plugins = plugins(JeiPlugin.class, IModPlugin.class);
        for (IModPlugin plugin : plugins) plugin.registerItemSubtypes(interpreters::put);
        Function<ItemStack, Object> uid = stack -> {
            ISubtypeInterpreter<ItemStack> interpreter = interpreters.get(stack.getItem());
            return interpreter == null ? stack.getItem() : Arrays.asList(stack.getItem(), interpreter.getSubtypeData(stack, UidContext.Ingredient));
        };
        Map<Object, ItemStack> list = new LinkedHashMap<>();
        for (Item item : BuiltInRegistries.ITEM) if (item != Items.AIR) list.putIfAbsent(uid.apply(item.getDefaultInstance()), item.getDefaultInstance());
        IIngredientManager manager = new IIngredientManager() {
            public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
                for (V value : ingredients) if (value instanceof ItemStack stack) list.putIfAbsent(uid.apply(stack), stack);
            }

            public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
                for (V value : ingredients) if (value instanceof ItemStack stack) list.remove(uid.apply(stack));
            }
        };
        for (IModPlugin plugin : plugins) plugin.onRuntimeAvailable(() -> manager);
        return new ArrayList<>(list.values());
    }

    /** EMI's stack index once the plugins ran: each item's default stack, then the plugins' removals and additions (a stack equal to a listed one under its item's comparison is not added again). */
    public static List<EmiStack> emiStacks() {
        Map<Object, Comparison> comparisons = new HashMap<>();
        List<EmiStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (item != Items.AIR) stacks.add(EmiStack.of(item.getDefaultInstance()));
        EmiRegistry registry = new EmiRegistry() {
            public void setDefaultComparison(Object key, Comparison comparison) { comparisons.put(key, comparison); }
            public void removeEmiStacks(Predicate<EmiStack> predicate) { stacks.removeIf(predicate); }

            public void addEmiStack(EmiStack stack) {
                Item item = stack.getItemStack().getItem();
                Comparison comparison = comparisons.get(item);
                if (stacks.stream().noneMatch(s -> s.getItemStack().is(item) && (comparison == null || comparison.compare(s, stack)))) stacks.add(stack);
            }
        };
        for (EmiPlugin plugin : plugins(EmiEntrypoint.class, EmiPlugin.class)) plugin.register(registry);
        return stacks;
    }

    /** What Jade shows on the block at pos: the server data providers registered for its block entity's class fill the data sent to the client, then the component providers for its block's class add their elements. */
    public static List<IElement> jade(Level level, BlockPos pos) {
        Map<IServerDataProvider<BlockAccessor>, Class<?>> dataProviders = new LinkedHashMap<>();
        Map<IBlockComponentProvider, Class<?>> componentProviders = new LinkedHashMap<>();
        for (IWailaPlugin plugin : plugins(WailaPlugin.class, IWailaPlugin.class)) {
            plugin.register(dataProviders::put);
            plugin.registerClient(componentProviders::put);
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        BlockAccessor accessor = new BlockAccessor() {
            public CompoundTag getServerData() { return data; }
            public BlockEntity getBlockEntity() { return blockEntity; }
        };
        dataProviders.forEach((provider, type) -> { if (type.isInstance(blockEntity)) provider.appendServerData(data, accessor); });
        List<IElement> elements = new ArrayList<>();
        componentProviders.forEach((provider, type) -> {
            if (type.isInstance(level.getBlockState(pos).getBlock())) provider.appendTooltip(elements::add, accessor, new IPluginConfig() { });
        });
        return elements;
    }

    private static <T> List<T> plugins(Class<? extends Annotation> annotation, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (Class<?> found : ModLoader.annotated(annotation)) {
            try {
                plugins.add(type.cast(found.getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + found, e);
            }
        }
        return plugins;
    }
}

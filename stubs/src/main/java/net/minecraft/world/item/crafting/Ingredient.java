// Stand-in for Minecraft's Ingredient (net.minecraft.world.item.crafting): a set of accepted items, tested by item.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);
    // Data form: {"item": "<id>"} or a list of such objects.
    private static final Codec<Item> VALUE = BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").codec();
    /**
     * This stub reads and writes only item entries: an object without an "item" field fails to
     * parse, whereas Minecraft's ingredient codec also accepts {"tag": "<id>"} entries.
     */
    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            List<Item> items = input.items();
            return items.size() == 1 ? VALUE.encodeStart(ops, items.get(0)) : VALUE.listOf().encodeStart(ops, items);
        }

        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<List<Item>> items = ops.getList(input).isSuccess() ? VALUE.listOf().parse(ops, input) : VALUE.parse(ops, input).map(List::of);
            return items.flatMap(list -> list.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(fromItems(list)));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(Ingredient::encode, Ingredient::decode);
    private final ItemStack[] stacks;

    private Ingredient(ItemStack[] stacks) {
        this.stacks = stacks;
    }

    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }

    public static Ingredient of(Stream<ItemStack> stacks) {
        ItemStack[] kept = stacks.filter(stack -> !stack.isEmpty()).toArray(ItemStack[]::new);
        return kept.length == 0 ? EMPTY : new Ingredient(kept);
    }

    public ItemStack[] getItems() { return stacks; }
    public boolean isEmpty() { return stacks.length == 0; }

    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack accepted : stacks) if (stack.is(accepted.getItem())) return true;
        return false;
    }

    private static Ingredient fromItems(List<Item> items) {
        return of(items.toArray(ItemLike[]::new));
    }

    private List<Item> items() {
        List<Item> out = new ArrayList<>();
        for (ItemStack stack : stacks) out.add(stack.getItem());
        return out;
    }

    private static void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
        buf.writeVarInt(ingredient.stacks.length);
        for (ItemStack stack : ingredient.stacks) ItemStack.STREAM_CODEC.encode(buf, stack);
    }

    private static Ingredient decode(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        ItemStack[] stacks = new ItemStack[size];
        for (int i = 0; i < size; i++) stacks[i] = ItemStack.STREAM_CODEC.decode(buf);
        return of(stacks);
    }
}

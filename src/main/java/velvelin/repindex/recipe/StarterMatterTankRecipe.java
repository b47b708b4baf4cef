/*
 * Defines a two-item crafting recipe that turns an empty matter tank plus one configurable
 * ingredient into the stack from StarterMatterTanks.create for the recipe's matter id. matches
 * checks the occupied-slot count, then gathers the non-empty stacks while rejecting any matter
 * tank that is not empty. It hands those stacks to NeoForge's RecipeMatcher along with the list
 * from ingredients(), so grid positions play no part. The nested serializer stores only the matter
 * id and the ingredient.
 */
package velvelin.repindex.recipe;

import com.buuz135.replication.ReplicationRegistry;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.RecipeMatcher;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.item.StarterMatterTanks;

public class StarterMatterTankRecipe implements CraftingRecipe {
    private final ResourceLocation matterId;
    private final Ingredient extra;

    public StarterMatterTankRecipe(ResourceLocation matterId, Ingredient extra) {
        this.matterId = matterId;
        this.extra = extra;
    }

    public ResourceLocation matterId() {
        return this.matterId;
    }

    public Ingredient extra() {
        return this.extra;
    }

    /**
     * Built fresh on each call: a leading Ingredient.EMPTY, then the matter tank, then the extra
     * ingredient; getIngredients exposes this same layout.
     */
    private NonNullList<Ingredient> ingredients() {
        return NonNullList.of(
                Ingredient.EMPTY,
                Ingredient.of(ReplicationRegistry.Blocks.MATTER_TANK.asItem()),
                this.extra
        );
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Any grid without exactly two occupied slots fails before a stack is inspected. For
        // example, a tank, the extra item and a stray third item give a count of three and are
        // rejected.
        if (input.ingredientCount() != 2) {
            return false;
        }

        List<ItemStack> items = new ArrayList<>(2);
        for (ItemStack stack : input.items()) {
            // Empty slots are skipped, so only occupied stacks are collected for the matcher.
            if (stack.isEmpty()) {
                continue;
            }

            // A matter tank that already holds matter is rejected
            if (stack.is(ReplicationRegistry.Blocks.MATTER_TANK.asItem()) && !StarterMatterTanks.isEmptyMatterTank(stack)) {
                return false;
            }
            items.add(stack);
        }

        // Repeats the count check on the collected list before the order-independent pairing
        // against the ingredient list is attempted.
        return items.size() == 2 && RecipeMatcher.findMatches(items, this.ingredients()) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return StarterMatterTanks.create(this.matterId);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Needs at least two slots, so a 1x2 or 2x1 area is enough and a single slot is not.
        return width * height >= 2;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return StarterMatterTanks.create(this.matterId);
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return this.ingredients();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RepindexRegistry.STARTER_MATTER_TANK_SERIALIZER.get();
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    /**
     * Uses the same fields as the bulk recipe's serializer: "matter" as a resource location and a
     * non-empty "ingredient". The network form writes the id first, then the ingredient contents,
     * and decodes through the constructor.
     */
    public static class Serializer implements RecipeSerializer<StarterMatterTankRecipe> {
        public static final MapCodec<StarterMatterTankRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("matter").forGetter(StarterMatterTankRecipe::matterId),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(StarterMatterTankRecipe::extra)
        ).apply(instance, StarterMatterTankRecipe::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, StarterMatterTankRecipe> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC,
                StarterMatterTankRecipe::matterId,
                Ingredient.CONTENTS_STREAM_CODEC,
                StarterMatterTankRecipe::extra,
                StarterMatterTankRecipe::new
        );

        @Override
        public MapCodec<StarterMatterTankRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, StarterMatterTankRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}

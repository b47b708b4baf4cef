/*
 * Defines a shaped crafting recipe that turns an empty matter tank into the stack from
 * BulkMatterTanks.create for the recipe's matter id. The tank sits in the centre, the configurable
 * ingredient on the edges and ender chests in the corners. The constructor builds this fixed 3x3
 * pattern and passes it, with the result stack, to the vanilla shaped recipe, so grid matching is
 * inherited. matches adds a check that the tank is empty on top of the shaped match. The nested
 * serializer stores only the matter id and the ingredient, and rebuilds the pattern through the
 * constructor.
 */
package velvelin.repindex.recipe;

import com.buuz135.replication.ReplicationRegistry;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.item.BulkMatterTanks;
import velvelin.repindex.item.StarterMatterTanks;

public class BulkMatterTankRecipe extends ShapedRecipe {
    /**
     * Matter id used for every result stack; serialized as the "matter" field.
     */
    private final ResourceLocation matterId;
    private final Ingredient extra;

    public BulkMatterTankRecipe(ResourceLocation matterId, Ingredient extra) {
        // Uses an empty group string and the MISC category. The result stack given to the parent
        // is built once here, while assemble and getResultItem build a new one on each call.
        super(
                "",
                CraftingBookCategory.MISC,
                pattern(extra),
                BulkMatterTanks.create(matterId)
        );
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
     * E goes in the four corners, T on the four edges and M in the centre, so one craft uses four
     * ender chests, four of the extra item and one tank.
     */
    private static ShapedRecipePattern pattern(Ingredient extra) {
        return ShapedRecipePattern.of(
                Map.of(
                        'E', Ingredient.of(Items.ENDER_CHEST),
                        'T', extra,
                        'M', Ingredient.of(ReplicationRegistry.Blocks.MATTER_TANK.asItem())
                ),
                "ETE",
                "TMT",
                "ETE"
        );
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The parent checks shape and ingredients first, so the emptiness test only runs on grids
        // that already fit the pattern.
        if (!super.matches(input, level)) {
            return false;
        }

        // The centre matter tank must be empty
        for (ItemStack stack : input.items()) {
            // Only the first matter tank in the input's item order is tested, and its result
            // decides the match. If the extra ingredient also accepts matter tanks, that first
            // tank may sit on an edge rather than in the centre.
            if (stack.is(ReplicationRegistry.Blocks.MATTER_TANK.asItem())) {
                return StarterMatterTanks.isEmptyMatterTank(stack);
            }
        }

        // Reached only when no slot holds a matter tank.
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return BulkMatterTanks.create(this.matterId);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return BulkMatterTanks.create(this.matterId);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RepindexRegistry.BULK_MATTER_TANK_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<BulkMatterTankRecipe> {
        /**
         * The JSON form needs a "matter" resource location and a non-empty "ingredient"; neither
         * field is optional.
         */
        public static final MapCodec<BulkMatterTankRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("matter").forGetter(BulkMatterTankRecipe::matterId),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(BulkMatterTankRecipe::extra)
        ).apply(instance, BulkMatterTankRecipe::new));
        /**
         * The network form writes the matter id, then the ingredient contents, in that order. It
         * decodes through the constructor, so the pattern is rebuilt on the receiving side.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BulkMatterTankRecipe> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC,
                BulkMatterTankRecipe::matterId,
                Ingredient.CONTENTS_STREAM_CODEC,
                BulkMatterTankRecipe::extra,
                BulkMatterTankRecipe::new
        );

        @Override
        public MapCodec<BulkMatterTankRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, BulkMatterTankRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}

// Stand-in for Cooking for Blockheads' ModItemTags (net.blay09.mods.cookingforblockheads.tag): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ModItemTags {
    public static final TagKey<Item> WATER = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "water"));
    public static final TagKey<Item> MILK = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "milk"));
}

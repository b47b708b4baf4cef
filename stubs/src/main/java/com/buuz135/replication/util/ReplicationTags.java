// Stand-in for Replication's ReplicationTags (com.buuz135.replication.util): the item tags Replication reads.
package com.buuz135.replication.util;

import com.buuz135.replication.Replication;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ReplicationTags {
    public static final TagKey<Item> CANT_BE_SCANNED = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(Replication.MOD_ID, "cant_be_scanned"));
    public static final TagKey<Item> CANT_BE_DISINTEGRATED = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(Replication.MOD_ID, "cant_be_disintegrated"));
}

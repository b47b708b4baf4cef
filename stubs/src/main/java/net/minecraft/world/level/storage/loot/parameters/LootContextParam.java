// Stand-in for Minecraft's LootContextParam (net.minecraft.world.level.storage.loot.parameters): a typed key for loot parameters.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) {
        this.name = name;
    }

    public String toString() { return "<parameter " + name + ">"; }
}

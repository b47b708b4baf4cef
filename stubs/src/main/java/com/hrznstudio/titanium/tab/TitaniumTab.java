// Stand-in for Titanium's TitaniumTab (com.hrznstudio.titanium.tab): a creative tab that blocks add themselves to.
package com.hrznstudio.titanium.tab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class TitaniumTab {
    private final ResourceLocation resourceLocation;
    private final List<ItemLike> tabList = new ArrayList<>();

    public TitaniumTab(ResourceLocation resourceLocation) { this.resourceLocation = resourceLocation; }

    public ResourceLocation getResourceLocation() { return resourceLocation; }

    public List<ItemLike> getTabList() { return tabList; }
}

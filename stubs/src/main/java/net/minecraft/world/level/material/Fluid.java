// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid kind and the bucket that holds it.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;

public abstract class Fluid {
    public abstract Item getBucket();
}

// Stand-in for Minecraft's Fluids (net.minecraft.world.level.material): the vanilla fluids repindex names.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        public Item getBucket() { return Items.AIR; }
    };
    public static final Fluid WATER = new Fluid() {
        public Item getBucket() { return Items.WATER_BUCKET; }
    };
}

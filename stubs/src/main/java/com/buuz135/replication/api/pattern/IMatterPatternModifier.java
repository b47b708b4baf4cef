// Stand-in for Replication's IMatterPatternModifier (com.buuz135.replication.api.pattern): a pattern holder that patterns can be added to or removed from.
package com.buuz135.replication.api.pattern;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IMatterPatternModifier<T> {
    ModifierAction addPattern(Level level, T element, ItemStack stack, float progress);

    void removePattern(Level level, T element, ItemStack stack);

    enum ModifierType {
        FULL,
        CAN_KEEP_ADDING
    }

    class ModifierAction {
        private final ModifierType type;
        private final MatterPattern pattern;

        public ModifierAction(ModifierType type, MatterPattern pattern) {
            this.type = type;
            this.pattern = pattern;
        }

        public static ModifierAction isFull(MatterPattern pattern) { return new ModifierAction(ModifierType.FULL, pattern); }

        public static ModifierAction canKeepAdding(MatterPattern pattern) { return new ModifierAction(ModifierType.CAN_KEEP_ADDING, pattern); }

        public ModifierType getType() { return type; }

        public MatterPattern getPattern() { return pattern; }
    }
}

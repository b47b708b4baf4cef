// Stand-in for Replication's ReplicationAttachments (com.buuz135.replication): the item data components Replication defines.
package com.buuz135.replication;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ReplicationAttachments {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, Replication.MOD_ID);

    public static final DataComponentType<CompoundTag> BLUEPRINT = compoundComponent();
    public static final DataComponentType<CompoundTag> CHIP_PATTERNS = compoundComponent();

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> TILE = DATA_COMPONENTS.register("tile", ReplicationAttachments::compoundComponent);

    static {
        DATA_COMPONENTS.register("blueprint", () -> BLUEPRINT);
        DATA_COMPONENTS.register("chip_patterns", () -> CHIP_PATTERNS);
    }

    private static DataComponentType<CompoundTag> compoundComponent() {
        return DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).build();
    }
}

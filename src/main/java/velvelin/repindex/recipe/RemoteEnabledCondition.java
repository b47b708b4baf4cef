/*
 * Recipe-loading condition that passes when the mod's remote setting equals the flag it was read
 * with.
 */
package velvelin.repindex.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

import velvelin.repindex.RepindexConfig;

public final class RemoteEnabledCondition implements ICondition {
    /**
     * An omitted "enabled" field decodes as true, so a bare condition requires remote to be on;
     * writing false makes it pass only while remote is off.
     */
    public static final MapCodec<RemoteEnabledCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", true).forGetter(condition -> condition.enabled)
    ).apply(instance, RemoteEnabledCondition::new));

    private final boolean enabled;

    public RemoteEnabledCondition(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean test(IContext context) {
        return RepindexConfig.remoteEnabled() == this.enabled;
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}

// Stand-in for AppRep's MatterKey (dev.lapis256.apprep.api.ae2.stack): an AE2 key for a Replication matter type.
package dev.lapis256.apprep.api.ae2.stack;

import appeng.api.stacks.AEKey;

import com.buuz135.replication.api.IMatterType;

import java.util.Objects;

public final class MatterKey extends AEKey {
    private final IMatterType type;

    private MatterKey(IMatterType type) { this.type = type; }

    public static MatterKey of(IMatterType type) { return type == null ? null : new MatterKey(type); }

    public IMatterType getType() { return type; }

    @Override
    public boolean equals(Object other) { return other instanceof MatterKey key && Objects.equals(key.type, type); }

    @Override
    public int hashCode() { return Objects.hashCode(type); }

    @Override
    public String toString() { return "MatterKey[" + type + "]"; }
}

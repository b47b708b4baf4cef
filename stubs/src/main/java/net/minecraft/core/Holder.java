// Stand-in for Minecraft's Holder (net.minecraft.core): a reference to a registry entry; only the members repindex uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private ResourceKey<T> key;
        private T value;

        Reference(Registry<T> owner, T value) {
            this.owner = owner;
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) { this.key = key; }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            return key;
        }

        public T value() { return value; }
        public boolean is(TagKey<T> tag) { return owner.getTag(tag).map(set -> set.contains(this)).orElse(false); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}

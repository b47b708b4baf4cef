// Stand-in for Minecraft's HolderSet (net.minecraft.core): a list of holders, Named being a tag's contents.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private volatile List<Holder<T>> contents = List.of();

        Named(TagKey<T> key) { this.key = key; }

        void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

        public int size() { return contents.size(); }
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}

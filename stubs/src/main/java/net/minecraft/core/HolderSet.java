// Stand-in for Minecraft's HolderSet (net.minecraft.core): a list of holders, Named being a tag's contents.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);

    default Stream<Holder<T>> stream() { return java.util.stream.StreamSupport.stream(spliterator(), false); }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private volatile List<Holder<T>> contents = List.of();

        Named(TagKey<T> key) { this.key = key; }

        public TagKey<T> key() { return key; }

        void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }

        public int size() { return contents.size(); }
        public Holder<T> get(int index) { return contents.get(index); }
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}

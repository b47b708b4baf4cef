// Stand-in for AE2's KeyCounter (appeng.api.stacks): a key-to-amount tally, iterable as entries.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) { return amounts.getLong(key); }

    public void add(AEKey key, long amount) {
        long next = amounts.getLong(key) + amount;
        // A zero sum drops the key at once here; AE2 keeps zero entries until removeZeros is
        // called.
        if (next == 0) amounts.removeLong(key); else amounts.put(key, next);
    }

    public void remove(AEKey key, long amount) { add(key, -amount); }

    public void addAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> entry : other) add(entry.getKey(), entry.getLongValue());
    }

    public boolean isEmpty() { return amounts.isEmpty(); }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return amounts.object2LongEntrySet().iterator(); }
}

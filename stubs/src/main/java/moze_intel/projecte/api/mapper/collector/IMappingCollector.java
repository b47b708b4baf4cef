// Stand-in for ProjectE's IMappingCollector (moze_intel.projecte.api.mapper.collector): only the members repindex uses.
package moze_intel.projecte.api.mapper.collector;

public interface IMappingCollector<T, V extends Comparable<V>> {
    void setValueAfter(T something, V value);
}

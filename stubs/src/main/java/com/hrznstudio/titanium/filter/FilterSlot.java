// Stand-in for Titanium's FilterSlot (com.hrznstudio.titanium.filter): one ghost slot of a filter.
package com.hrznstudio.titanium.filter;

public class FilterSlot<T> {
    private T filter;

    public FilterSlot(T filter) { this.filter = filter; }

    public T getFilter() { return filter; }
}

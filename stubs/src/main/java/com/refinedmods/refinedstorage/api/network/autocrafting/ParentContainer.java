// Stand-in for Refined Storage 2's ParentContainer (com.refinedmods.refinedstorage.api.network.autocrafting): holds providers' patterns.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;

public interface ParentContainer {
    void add(PatternProvider provider, Pattern pattern, int priority);

    void remove(PatternProvider provider, Pattern pattern);
}

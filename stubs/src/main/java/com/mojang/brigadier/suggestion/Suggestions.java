// Stand-in for Mojang brigadier's Suggestions (com.mojang.brigadier.suggestion): completion texts for the input from a given start offset.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, List<String> texts) {
        this.start = start;
        this.texts = List.copyOf(texts);
    }

    public List<String> getList() { return texts; }
    @Override public String toString() { return "Suggestions{start=" + start + ", texts=" + texts + "}"; }
}

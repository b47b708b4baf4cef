// Stand-in for Mojang brigadier's ParseResults (com.mojang.brigadier): how far a typed line matched the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.Map;

public record ParseResults<S>(S source, String input, List<ArgumentBuilder<S, ?>> nodes, List<Integer> starts, int end,
                              Map<String, Object> arguments, CommandSyntaxException error) {
    public boolean isComplete() { return end == input.length() && !nodes.isEmpty(); }
}

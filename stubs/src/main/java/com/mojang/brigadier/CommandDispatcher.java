// Stand-in for Mojang brigadier's CommandDispatcher (com.mojang.brigadier): holds the registered command trees (parsing comes later).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
        return command;
    }

    public Map<String, LiteralArgumentBuilder<S>> getRoots() { return Collections.unmodifiableMap(roots); }
}

// Stand-in for Mojang brigadier's Command (com.mojang.brigadier): what runs when a command line matches.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}

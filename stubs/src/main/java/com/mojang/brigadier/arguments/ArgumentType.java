// Stand-in for Mojang brigadier's ArgumentType (com.mojang.brigadier.arguments): the kind of value a command argument holds and how it is read.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}

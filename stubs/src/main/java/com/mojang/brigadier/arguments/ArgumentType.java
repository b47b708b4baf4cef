// Stand-in for Mojang brigadier's ArgumentType (com.mojang.brigadier.arguments): the kind of value a command argument holds (parsing comes later).
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}

// Stand-in for DataFixerUpper's Type (com.mojang.datafixers.types): a data-fixer schema type; passed (as null) when building block entity types.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}

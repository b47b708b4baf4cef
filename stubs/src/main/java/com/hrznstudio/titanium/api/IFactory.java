// Stand-in for Titanium's IFactory (com.hrznstudio.titanium.api): a supplier of new objects.
package com.hrznstudio.titanium.api;

@FunctionalInterface
public interface IFactory<T> {
    T create();
}

// Stand-in for NeoForge's IKeyConflictContext (net.neoforged.neoforge.client.settings): when a key binding is active and what it clashes with.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}

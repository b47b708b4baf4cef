// Stand-in for NeoForge's RegisterConfigurationTasksEvent (net.neoforged.neoforge.network.event): collects the configuration tasks run for a joining client.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterConfigurationTasksEvent extends Event implements IModBusEvent {
    private final List<ConfigurationTask> tasks = new ArrayList<>();

    public void register(ConfigurationTask task) { tasks.add(task); }

    public List<ConfigurationTask> getTasks() { return Collections.unmodifiableList(tasks); }
}

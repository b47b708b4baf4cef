// Stand-in for Jade's IPluginConfig (snownee.jade.api.config): only the members repindex uses.
package snownee.jade.api.config;

public interface IPluginConfig {
}

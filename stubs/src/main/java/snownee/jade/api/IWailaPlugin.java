// Stand-in for Jade's IWailaPlugin (snownee.jade.api): only the members repindex uses.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}

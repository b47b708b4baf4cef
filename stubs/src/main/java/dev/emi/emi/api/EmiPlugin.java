// Stand-in for EMI's EmiPlugin (dev.emi.emi.api): only the members repindex uses.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}

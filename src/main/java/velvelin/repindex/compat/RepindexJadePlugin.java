/*
 * Hooks the bulk matter tank into Jade: one provider is registered as the server data provider for
 * the block entity class and as the client tooltip component for the block class.
 */
package velvelin.repindex.compat;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

import velvelin.repindex.block.BulkMatterTankBlock;
import velvelin.repindex.block.BulkMatterTankBlockEntity;
import velvelin.repindex.compat.jade.BulkMatterTankJadeProvider;

/** Registers the bulk matter tank provider for server data and client display. */
@WailaPlugin
public class RepindexJadePlugin implements IWailaPlugin {
    /**
     * A single shared instance serves both registrations, so server data and client display come
     * from the same provider.
     */
    private static final BulkMatterTankJadeProvider PROVIDER = new BulkMatterTankJadeProvider();
    @Override public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(PROVIDER, BulkMatterTankBlockEntity.class);
    }
    @Override public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(PROVIDER, BulkMatterTankBlock.class);
    }
}

/*
 * Feeds the remote indexer's EMC value from the mod config into ProjectE's mapping pass. With the
 * remote disabled, the item is set to 0. Otherwise the configured value is set, and an empty value
 * adds no mapping, leaving the item to other mappers.
 */
package velvelin.repindex.compat.pe;

import java.util.OptionalLong;

import moze_intel.projecte.api.mapper.EMCMapper;
import moze_intel.projecte.api.mapper.IEMCMapper;
import moze_intel.projecte.api.mapper.collector.IMappingCollector;
import moze_intel.projecte.api.nss.NSSItem;
import moze_intel.projecte.api.nss.NormalizedSimpleStack;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.ResourceManager;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.RepindexRegistry;

@EMCMapper(priority = Integer.MIN_VALUE)
public class RemoteEmcMapper implements IEMCMapper<NormalizedSimpleStack, Long> {

    @Override
    public String getName() {
        return "RepindexRemoteEMC";
    }

    @Override
    public String getTranslationKey() {
        return "config.repindex.mapper.remote_emc";
    }

    @Override
    public String getDescription() {
        return "Sets Remote Indexer EMC from remote_emc (1+ or Disabled). 0 when RemoteEnabled is false (not EMCable).";
    }

    @Override
    public void addMappings(IMappingCollector<NormalizedSimpleStack, Long> mapper, ReloadableServerResources serverResources, RegistryAccess registryAccess, ResourceManager resourceManager) {
        if (!RepindexConfig.remoteEnabled()) {
            // Disabling takes precedence over remote_emc: the item gets 0 and the configured value
            // is never read.
            mapper.setValueAfter(NSSItem.createItem(RepindexRegistry.REMOTE_INDEXER.get()), 0L);
            return;
        }
        OptionalLong emc = RepindexConfig.remoteEmc();
        // An empty OptionalLong, the Disabled setting, returns without a mapping, so this mapper
        // adds nothing for the item.
        if (emc.isEmpty()) {
            return;
        }
        mapper.setValueAfter(NSSItem.createItem(RepindexRegistry.REMOTE_INDEXER.get()), emc.getAsLong());
    }
}

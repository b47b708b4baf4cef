/*
 * Forwards every tank value change on a matter network, with its matter type, to
 * RemoteIndexerMenu.syncMatterToViewers so open remote indexer menus receive the update.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.network.MatterNetwork;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.menu.RemoteIndexerMenu;

@Mixin(value = MatterNetwork.class, remap = false)
public class MatterNetworkRemoteTankMixin {
    /**
     * Injecting at RETURN lets the network finish its own handling of the change before viewers
     * are synced.
     */
    @Inject(method = "onTankValueChanged", at = @At("RETURN"))
    private void repindex$syncRemoteTanks(IMatterType matterType, CallbackInfo ci) {
        RemoteIndexerMenu.syncMatterToViewers((MatterNetwork) (Object) this, matterType);
    }
}

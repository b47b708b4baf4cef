// Stand-in for the mod loader's mixin service bootstrap: names HostMixinService as the service to use.
package net.neoforged.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class HostMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "repindex stand-in host"; }
    @Override public String getServiceClassName() { return HostMixinService.class.getName(); }
    @Override public void bootstrap() {}
}

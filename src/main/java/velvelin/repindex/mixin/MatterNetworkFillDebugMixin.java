/*
 * Wraps every IMatterTank.fill call made inside MatterNetwork.update so that executed fills are
 * logged. Each log line gives the destination class, its matter, capacity, the offered stack and
 * the amount accepted. The fill itself is passed through with the same arguments and result.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.network.MatterNetwork;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import velvelin.repindex.RepindexDebug;

@Mixin(MatterNetwork.class)
public class MatterNetworkFillDebugMixin {

    @Redirect(
            method = "update",
            at = @At(value = "INVOKE", target = "Lcom/buuz135/replication/api/matter_fluid/IMatterTank;fill(Lcom/buuz135/replication/api/matter_fluid/MatterStack;Lnet/neoforged/neoforge/fluids/capability/IFluidHandler$FluidAction;)D"),
            remap = false
    )
    private double repindex$logNetworkFill(IMatterTank destination, MatterStack resource, IFluidHandler.FluidAction action) {
        // The real fill runs first and its result is returned unchanged, so network behaviour is
        // identical whether or not debugging is on.
        double filled = destination.fill(resource, action);
        // Simulated fills are not logged. Because destination matter is read after the fill,
        // destMatter shows the post-fill contents.
        if (RepindexDebug.enabled() && action.execute()) {
            RepindexDebug.log("network fill dest=%s destMatter=%s cap=%s in=%s result=%s",
                    destination.getClass().getSimpleName(),
                    RepindexDebug.matter(destination.getMatter()),
                    destination.getCapacity(),
                    RepindexDebug.matter(resource),
                    filled);
        }
        return filled;
    }
}

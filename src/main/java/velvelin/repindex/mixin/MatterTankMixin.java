/*
 * Makes a tank owned by a matter tank block entity refuse other matter while it is empty but still
 * remembers a type. Every other tank, and every other case, falls through to the original fill.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.MatterTank;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MatterTank.class)
public class MatterTankMixin {

    @Shadow
    protected MatterStack matterStack;

    @Inject(method = "fill", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$keepTypeAtZero(MatterStack stack, IFluidHandler.FluidAction action, CallbackInfoReturnable<Double> cir) {
        // Tanks that are not components, or whose harness is not a matter tank block entity, are
        // left to the original fill.
        if (!((Object) this instanceof MatterTankComponent<?> component)) return;
        if (!(component.getComponentHarness() instanceof BaseMatterTankBlockEntity)) return;

        // An empty tank that still remembers its type rejects other matter
        if (matterStack.isEmpty()
                && matterStack.getMatterType() != MatterType.EMPTY
                && !stack.isEmpty()
                && !matterStack.isMatterEqual(stack)) {
            // For example, an empty tank remembering type A that is offered type B reports 0
            // filled and the original fill never runs. An offer of type A proceeds normally.
            cir.setReturnValue(0.0);
        }
    }
}

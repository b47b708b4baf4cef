/*
 * Replaces the integer properties synced for a tank. Property 0 is the matter type's registry id,
 * and any other index is the amount cast to int. A tank whose type is EMPTY reports -1 for every
 * property. The check is on the type rather than the amount, so an empty tank that keeps its type
 * still sends that type's id.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.api.matter_fluid.component.MatterTankReferenceHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MatterTankReferenceHolder.class)
public class MatterTankReferenceHolderMixin {

    @Shadow
    @Final
    private MatterTankComponent<?> matterTankComponent;

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$keepTypeIdAtZero(int property, CallbackInfoReturnable<Integer> cir) {
        MatterStack stack = matterTankComponent.getMatter();
        if (stack.getMatterType() == MatterType.EMPTY) {
            cir.setReturnValue(-1);
            return;
        }

        if (property == 0) {
            cir.setReturnValue(ReplicationRegistry.MATTER_TYPES_REGISTRY.getId(stack.getMatterType()));
        } else {
            // The int cast drops any fraction, so an amount of 12.7 is sent as 12.
            cir.setReturnValue((int) stack.getAmount());
        }
    }
}

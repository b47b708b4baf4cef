/*
 * Compares matter types by name, so two distinct instances with the same name count as the same
 * kind; matches also requires a non-empty stack.
 */
package velvelin.repindex;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;

/**
 * Compares {@link IMatterType} instances by name.
 */
public final class MatterKinds {

    private MatterKinds() {
    }

    public static boolean same(IMatterType left, IMatterType right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        String leftName = left.getName();
        // A null left name never matches, even when the right name is also null.
        return leftName != null && leftName.equals(right.getName());
    }

    public static boolean matches(MatterStack stack, IMatterType type) {
        return stack != null && !stack.isEmpty() && same(stack.getMatterType(), type);
    }
}

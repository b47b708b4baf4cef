// Stand-in for Titanium's SidedInventoryComponent (com.hrznstudio.titanium.component.inventory): an inventory with per-side push/pull modes.
package com.hrznstudio.titanium.component.inventory;

import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class SidedInventoryComponent<T> extends InventoryComponent<T> implements IFacingComponent {
    private final int color;
    private final Map<FacingUtil.Sideness, FaceMode> facingModes = new EnumMap<>(FacingUtil.Sideness.class);
    /**
     * This stub only stores these two flags and the color and builds no GUI addons, whereas in
     * Titanium they decide whether the side-configuration addon and the colored slot backgrounds
     * are shown.
     */
    private boolean facingHandlerEnabled = true;
    private boolean colorGuiEnabled = true;

    public SidedInventoryComponent(String name, int xPos, int yPos, int size, int color) {
        super(name, xPos, yPos, size);
        this.color = color;
        for (FacingUtil.Sideness side : FacingUtil.Sideness.values()) facingModes.put(side, FaceMode.ENABLED);
    }

    public SidedInventoryComponent<T> disableFacingAddon() { this.facingHandlerEnabled = false; return this; }

    public SidedInventoryComponent<T> setColorGuiEnabled(boolean colorGuiEnabled) { this.colorGuiEnabled = colorGuiEnabled; return this; }

    @Override
    public Map<FacingUtil.Sideness, FaceMode> getFacingModes() { return facingModes; }

    @Override
    public boolean work(Level level, BlockPos pos, Direction blockFacing, int workAmount) {
        boolean moved = false;
        for (Map.Entry<FacingUtil.Sideness, FaceMode> entry : facingModes.entrySet()) {
            if (entry.getValue() != FaceMode.PUSH && entry.getValue() != FaceMode.PULL) continue;
            Direction direction = FacingUtil.getFacingFromSide(blockFacing, entry.getKey());
            IItemHandler other = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(direction), direction.getOpposite());
            if (other == null) continue;
            moved |= entry.getValue() == FaceMode.PUSH ? move(this, other, workAmount) : move(other, this, workAmount);
        }
        return moved;
    }

    private static boolean move(IItemHandler from, IItemHandler to, int amount) {
        for (int slot = 0; slot < from.getSlots(); slot++) {
            ItemStack offered = from.extractItem(slot, amount, true);
            if (offered.isEmpty()) continue;
            ItemStack rest = offered;
            for (int target = 0; target < to.getSlots() && !rest.isEmpty(); target++) rest = to.insertItem(target, rest, false);
            int inserted = offered.getCount() - rest.getCount();
            if (inserted > 0) {
                from.extractItem(slot, inserted, false);
                return true;
            }
        }
        return false;
    }
}

package velvelin.repindex.mixin;

import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.component.progress.MultiProgressBarHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the multi-progress bar handler of a Titanium {@link ActiveTile}. */
@Mixin(ActiveTile.class)
public interface ActiveTileAccess {

    /**
     * Reads the tile's progress bar handler. The field name must match the ActiveTile field
     * exactly.
     */
    @Accessor("multiProgressBarHandler")
    MultiProgressBarHandler<?> repindex$progressBars();
}

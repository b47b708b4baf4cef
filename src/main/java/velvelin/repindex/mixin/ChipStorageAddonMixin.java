/*
 * Cancels the ChipStorage GUI addon's background layer at its head whenever the addon belongs to
 * an IdentificationIndexerBlockEntity, so other chip storages are drawn as before; the test reads
 * the addon's block entity field through a shadow.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.client.gui.addons.ChipStorageAddon;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;

/** Skips the ChipStorage addon's background drawing for the indexer tile. */
@Mixin(ChipStorageAddon.class)
public class ChipStorageAddonMixin {

    /**
     * Shadow of the addon's target tile, marked final in the target; it is only read here.
     */
    @Shadow @Final
    private ChipStorageBlockEntity blockEntity;

    @Inject(method = "drawBackgroundLayer", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$hideChipDecorations(GuiGraphics guiGraphics, Screen screen,
                                              IAssetProvider asset, int x, int y,
                                              int mouseX, int mouseY, float partialTicks,
                                              CallbackInfo ci) {
        // instanceof yields false on null, so a missing block entity keeps the normal drawing.
        if (blockEntity instanceof IdentificationIndexerBlockEntity) ci.cancel();
    }
}

/*
 * Renders the indexer block's container screen as a Titanium screen addon that covers the whole
 * GUI. The background pass draws the bordered diagnostic panel, the player inventory slot frames,
 * the body of the inventory-scan button and, when the input book is blocked from the library, a
 * barrier icon over the scan slot. The foreground pass reads the block entity's library counts,
 * diagnostic strings and scan status on every frame and prints them at half scale inside the
 * panel. It then redraws the button with its label and tooltip. Every value shown comes from the
 * block entity, and the addon stores no state of its own.
 */
package velvelin.repindex.client;

import com.hrznstudio.titanium.api.client.AssetTypes;
import com.hrznstudio.titanium.api.client.IAsset;
import com.hrznstudio.titanium.client.screen.addon.BasicScreenAddon;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;
import com.hrznstudio.titanium.util.AssetUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;

/**
 * Draws the indexer diagnostic panel and the player inventory grid onto the block
 * container.
 */
public class IndexerScreenAddon extends BasicScreenAddon {
    /**
     * Opaque ARGB from float channels, shared by the panel border, the text and the enabled button
     * edge; a fill draws nothing with zero alpha.
     */
    private static final int GREEN = 0xFF000000 | Mth.color(0.44705883F, 0.8980392F, 0.40392157F);
    /**
     * Packed without an alpha byte; it is used only as the text colour of the status note and
     * never for a fill.
     */
    private static final int RED = Mth.color(0.9490196F, 0.32156864F, 0.32156864F);

    private static final int TEXT_WIDTH = 76; // small-scale px
    private static final float DIAG_SCALE = 0.5f;   // diagnostics text scale
    /**
     * Each diagnostic line moves y down by 5 GUI pixels, which is 10 units in the half-scale
     * drawing space.
     */
    private static final int DIAG_LINE = 5;         // small-scale line height
    private final IdentificationIndexerBlockEntity blockEntity;

    /**
     * posX and posY go to the Titanium base addon, while the block entity is read again on every
     * draw call.
     */
    public IndexerScreenAddon(int posX, int posY, IdentificationIndexerBlockEntity blockEntity) {
        super(posX, posY);
        this.blockEntity = blockEntity;
    }

    @Override
    public int getXSize() {
        return IndexerAssetProvider.GUI_WIDTH;
    }

    @Override
    public int getYSize() {
        return IndexerAssetProvider.GUI_HEIGHT;
    }

    @Override
    public void drawBackgroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider iAssetProvider,
            int guiX, int guiY, int mouseX, int mouseY, float partialTicks) {
        // Diagnostic panel (x132..x212) with a green border.
        int px = guiX + IdentificationIndexerBlockEntity.DIAG_X;
        int py = guiY + IdentificationIndexerBlockEntity.DIAG_Y;
        int pw = IdentificationIndexerBlockEntity.DIAG_W;
        int ph = IdentificationIndexerBlockEntity.DIAG_H;
        // A translucent dark fill comes first, then four 1-pixel strips along the inside of the
        // same rectangle, so the border stays within pw by ph.
        guiGraphics.fill(px, py, px + pw, py + ph, 0xAA061206);
        guiGraphics.fill(px, py, px + pw, py + 1, GREEN);
        guiGraphics.fill(px, py + ph - 1, px + pw, py + ph, GREEN);
        guiGraphics.fill(px, py, px + 1, py + ph, GREEN);
        guiGraphics.fill(px + pw - 1, py, px + pw, py + ph, GREEN);

        drawPlayerSlots(guiGraphics, screen, iAssetProvider, guiX, guiY);
        // The background pass draws only the button body, and the mouse stays in screen
        // coordinates here to match the absolute guiX/guiY origin.
        drawInvScanButton(guiGraphics, Minecraft.getInstance().font, guiX, guiY, mouseX, mouseY, true);

        // Barrier glyph over the book when it is blocked from the library.
        if (RepindexConfig.blockedFromLibrary(blockEntity.getInput().getStackInSlot(0))) {
            // Depth is raised by 200 so the barrier draws in front of what sits at default depth;
            // the push and pop keep that offset out of later draws.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 200);
            guiGraphics.renderItem(new ItemStack(Items.BARRIER), guiX + IdentificationIndexerBlockEntity.SCAN_SLOT_X, guiY + IdentificationIndexerBlockEntity.SCAN_SLOT_Y);
            guiGraphics.pose().popPose();
        }
    }

    @Override
    public void drawForegroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider iAssetProvider,
            int guiX, int guiY, int mouseX, int mouseY, float partialTicks) {
        Font font = Minecraft.getInstance().font;
        int tx = 135;                  // text area starts just inside the panel
        int y = 23;
        // The usage line is drawn at full scale at y=10, above the half-scale diagnostic lines
        // that start at y=23.
        guiGraphics.drawString(font, Component.translatable("gui.repindex.library_usage",
                blockEntity.getLibraryUsed(), blockEntity.getLibraryMax()), tx, 10, GREEN, false);
        // Each drawWrapped call returns the next baseline, so the name, the id and each matter
        // line stack 5 px apart; a name at 23, an id at 28 and two matter lines at 33 and 38 leave
        // y=43.
        y = drawWrapped(guiGraphics, font, blockEntity.getDiagnosticName(), tx, y, GREEN);
        y = drawWrapped(guiGraphics, font, blockEntity.getDiagnosticId(), tx, y, GREEN);
        if (!blockEntity.getDiagnosticMatter().isEmpty()) {
            for (String line : blockEntity.getDiagnosticMatter().split("\n")) {
                y = drawWrapped(guiGraphics, font, line, tx, y, GREEN);
            }
        }
        // A red status (no network/power/owner) replaces whatever is displayed.
        Component note;
        int noteColor = RED;
        // The order of these tests sets precedence: network, power and owner faults win, then a
        // finished inventory scan shows in green, and only after that do the status switch or the
        // free-form note apply.
        if (blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_NETWORK) {
            note = Component.translatable("gui.repindex.no_network");
        } else if (blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_POWER) {
            note = Component.translatable("gui.repindex.no_power");
        } else if (blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_OWNER) {
            note = Component.translatable("gui.repindex.no_owner");
        } else if (blockEntity.isInvScanComplete() && !blockEntity.isInvScanActive()) {
            note = Component.translatable("gui.repindex.inventory_processed");
            noteColor = GREEN;
        } else {
            note = switch (blockEntity.getScanStatus()) {
                case IdentificationIndexerBlockEntity.STATUS_ALREADY_SCANNED -> Component.translatable("gui.repindex.already_scanned");
                case IdentificationIndexerBlockEntity.STATUS_LIBRARY_FULL -> Component.translatable("gui.repindex.library_full");
                case IdentificationIndexerBlockEntity.STATUS_IMPORT_DONE -> Component.translatable("gui.repindex.import_complete");
                case IdentificationIndexerBlockEntity.STATUS_FILLING -> Component.translatable("gui.repindex.maxdatabase_filling");
                case IdentificationIndexerBlockEntity.STATUS_BUSY -> Component.translatable("gui.repindex.maxdatabase_busy");
                // Any status not listed falls back to the block entity's note key, which may yield
                // null and so show no note.
                default -> noteComponent();
            };
        }
        if (note != null) {
            // The note sits two pixels below the last diagnostic line, clamped to 87 so it stays
            // inside the panel after many lines; y=43 puts it at 45.
            drawWrapped(guiGraphics, font, note.getString(), tx, Math.min(y + 2, 87), noteColor);
        }

        guiGraphics.drawString(font, Component.translatable("gui.repindex.processed_card"), 78, 70, GREEN, false);
        // Foreground pass: label and tooltip in gui-relative coordinates.
        drawInvScanButton(guiGraphics, font, 0, 0, mouseX - guiX, mouseY - guiY, false);
    }

    /**
     * Draws the slot asset for the 27 main inventory slots in three rows at y 102, 120 and 138,
     * then the 9 hotbar slots at y 160, in columns 18 px apart starting at x 8; nothing is drawn
     * when the provider has no slot asset.
     */
    private void drawPlayerSlots(GuiGraphics guiGraphics, Screen screen, IAssetProvider iAssetProvider,
            int guiX, int guiY) {
        IAsset slot = IAssetProvider.getAsset(iAssetProvider, AssetTypes.SLOT);
        if (slot == null) {
            return;
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                AssetUtil.drawAsset(guiGraphics, screen, slot, guiX + 8 + c * 18, guiY + 102 + r * 18);
            }
        }
        for (int c = 0; c < 9; c++) {
            AssetUtil.drawAsset(guiGraphics, screen, slot, guiX + 8 + c * 18, guiY + 160);
        }
    }

    /** Greyed out while blocked (status 5/6/3) or while an inventory scan is running. */
    private void drawInvScanButton(GuiGraphics guiGraphics, Font font, int baseX, int baseY,
            int relX, int relY, boolean bg) {
        int bx = baseX + IdentificationIndexerBlockEntity.INV_SCAN_X;
        int by = baseY + IdentificationIndexerBlockEntity.INV_SCAN_Y;
        int bw = IdentificationIndexerBlockEntity.INV_SCAN_W;
        int bh = IdentificationIndexerBlockEntity.INV_SCAN_H;
        // Only the network, power and owner statuses count as blocked; other statuses, such as
        // library full, leave the button enabled.
        boolean blocked = blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_NETWORK
                || blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_POWER
                || blockEntity.getScanStatus() == IdentificationIndexerBlockEntity.STATUS_NO_OWNER;
        boolean active = blockEntity.isInvScanActive();
        boolean disabled = active || blocked;
        // Hover can be true only for an enabled button, so a disabled button never gets the
        // highlight fill.
        boolean hover = !disabled
                && relX >= bx && relX < bx + bw && relY >= by && relY < by + bh;
        int fill = disabled ? 0xFF1A1A1A : (hover ? 0xFF0A280A : 0xFF061806);
        int edge = disabled ? 0xFF4A4A4A : GREEN;
        guiGraphics.fill(bx, by, bx + bw, by + bh, fill);
        guiGraphics.fill(bx, by, bx + bw, by + 1, edge);
        guiGraphics.fill(bx, by + bh - 1, bx + bw, by + bh, edge);
        guiGraphics.fill(bx, by, bx + 1, by + bh, edge);
        guiGraphics.fill(bx + bw - 1, by, bx + bw, by + bh, edge);
        if (!bg) {
            Component text = Component.translatable(active ? "gui.repindex.inv_scan_active" : "gui.repindex.inv_scan");
            int tw = font.width(text);
            // The label is centred, but it starts no closer than 2 px to the left edge when it is
            // wider than the button.
            guiGraphics.drawString(font, text, bx + Math.max(2, (bw - tw) / 2), by + 4, disabled ? 0xFF888888 : GREEN, false);
            // Tooltips still show over a disabled button, because this test repeats the bounds
            // check without the enabled condition.
            if (hover || (disabled && relX >= bx && relX < bx + bw && relY >= by && relY < by + bh)) {
                String tip;
                if (blocked) {
                    // The default branch covers the owner case, since blocked is true only for the
                    // three fault statuses.
                    tip = switch (blockEntity.getScanStatus()) {
                        case IdentificationIndexerBlockEntity.STATUS_NO_NETWORK -> "gui.repindex.no_network";
                        case IdentificationIndexerBlockEntity.STATUS_NO_POWER -> "gui.repindex.no_power";
                        default -> "gui.repindex.no_owner";
                    };
                } else {
                    tip = active ? "gui.repindex.inv_scan_busy" : "gui.repindex.inv_scan_tooltip";
                }
                guiGraphics.renderTooltip(font, Component.translatable(tip), relX, relY);
            }
        }
    }

    /** Translated diagnostic note, or null when there is none. */
    private Component noteComponent() {
        String note = blockEntity.getDiagnosticNote();
        // An empty key is treated the same as having no note.
        if (note == null || note.isEmpty()) {
            return null;
        }
        return Component.translatable(note);
    }

    private int drawWrapped(GuiGraphics guiGraphics, Font font, String text, int x, int y, int color) {
        int maxY = 87; // last line that still fits inside the panel
        // A null or empty string, or a start below row 87, draws nothing and returns y unchanged,
        // so callers can keep chaining calls past the bottom of the panel.
        if (text == null || text.isEmpty() || y > maxY) {
            return y;
        }
        // Deliberately NO word wrap and NO ellipsis: only the starting part is
        // displayed on one line.
        String show = font.plainSubstrByWidth(text, 152); // ~76px small-scale
        guiGraphics.pose().pushPose();
        // Scaling by 0.5 halves everything drawn, so the coordinates are doubled first; (135, 23)
        // is passed as (270, 46) and lands back at (135, 23) on screen.
        guiGraphics.pose().scale(DIAG_SCALE, DIAG_SCALE, 1F);
        guiGraphics.drawString(font, show, (int) (x / DIAG_SCALE), (int) (y / DIAG_SCALE), color, false);
        guiGraphics.pose().popPose();
        // Starting from 23, the panel fits 13 lines (23 to 83) before a start at 88 is refused.
        return y + DIAG_LINE;
    }
}

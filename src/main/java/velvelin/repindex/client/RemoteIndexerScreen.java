/*
 * Client screen for a remote item whose menu has three tabs: terminal, indexer and disintegrator;
 * picking a tab sets it on the menu and sends it to the server. On the terminal tab, pattern
 * buttons are built from the client-side pattern storage synced for the menu's network id and
 * deduplicated, and tank displays are built from the synced matter storage. Rebuilds run through
 * dirty flags set by init, by the public refresh methods and by network changes seen in
 * containerTick, and they only apply while the terminal tab is active. The filtered pattern list
 * is cached and then sliced by the scroll offset, and rendering and click hit-testing use the same
 * slice so the hit boxes match what is drawn. Clicking a pattern sends a task-creation payload to
 * the server.
 */
package velvelin.repindex.client;

import com.buuz135.replication.Replication;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.client.gui.addons.MatterPatternButton;
import com.buuz135.replication.client.gui.addons.TerminalMatterValueDisplay;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.packet.PatternSyncStoragePacket;
import com.buuz135.replication.packet.TaskSyncPacket;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.item.RemoteDisintegrator;
import velvelin.repindex.item.RemoteIndexerEnergy;
import velvelin.repindex.menu.RemoteIndexerMenu;
import velvelin.repindex.network.RemoteTabPayload;
import velvelin.repindex.network.RemoteTaskCreatePayload;

/**
 * Remote GUI with three tabs (terminal, indexer, disintegrator) picked by buttons in a column
 * left of the panel. On the terminal tab, the pattern grid with its scrollbar and the tank
 * panel are shown. Left-click orders 1 item, shift-click 64.
 */
public class RemoteIndexerScreen extends AbstractContainerScreen<RemoteIndexerMenu> {

    /**
     * Background texture for the upper part of the panel; renderBg draws the lower part with plain
     * fills.
     */
    private static final ResourceLocation INDEXER_BG =
            ResourceLocation.fromNamespaceAndPath("repindex", "textures/gui/indexer.png");

    // terminal_extras.png sections the pattern panel borrows: the scrollbar handle (245,0)
    // and the tank-panel backing strip.
    private static final ResourceLocation TERMINAL_EXTRAS =
            ResourceLocation.fromNamespaceAndPath(Replication.MOD_ID, "textures/gui/replication_terminal_extras.png");

    /**
     * Size of each tab button; the buttons sit TAB_W + 2 pixels left of leftPos, which leaves a
     * 2-pixel gap before the panel edge.
     */
    private static final int TAB_W = 18;
    private static final int TAB_H = 20;

    /**
     * Null until init runs, which is why containerTick, filteredPatterns and keyPressed check it
     * for null.
     */
    private EditBox search;
    /**
     * Every deduplicated pattern for the current network, in storage iteration order, before the
     * search filter is applied.
     */
    private final List<MatterPatternButton> patternButtons = new ArrayList<>();
    /**
     * One display per registered matter type except EMPTY, rebuilt by rebuildTanks.
     */
    private final List<TerminalMatterValueDisplay> matterDisplays = new ArrayList<>();
    /**
     * Scroll position as a fraction from 0 to 1 of the rows that do not fit, not a pixel or row
     * count.
     */
    private float scrollOffs;
    /**
     * True only between a left click on the scrollbar and the next mouse release.
     */
    private boolean scrolling;

    /**
     * Set by the refresh methods, init and network changes, and cleared only by
     * applyPendingRefresh while the terminal tab is shown, so a refresh that arrives on another
     * tab waits until the terminal is selected.
     */
    private boolean patternsDirty, tanksDirty;
    /**
     * Starts true so the first filteredPatterns call builds the cache instead of returning the
     * empty List.of().
     */
    private boolean filterDirty = true;
    private boolean lastNetworkAvailable;
    /**
     * Order-sensitive hash of the last deduplicated pattern list, used by rebuildPatterns to skip
     * rebuilding unchanged buttons.
     */
    private int lastPatternFingerprint;
    private String cachedQuery = "";
    private String lastNetworkId = "";
    /**
     * Result of the last filter; when the query is empty it is the patternButtons list itself, not
     * a copy.
     */
    private List<MatterPatternButton> filteredCache = List.of();

    public RemoteIndexerScreen(RemoteIndexerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = RemoteIndexerMenu.GUI_WIDTH;
        this.imageHeight = RemoteIndexerMenu.GUI_HEIGHT;
        // Moves the player inventory label down to sit above the inventory panel drawn in
        // renderBg.
        this.inventoryLabelY = 113;
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, and the tab and search widget bounds below depend on
        // them.
        super.init();
        // tabs in a column just left of the panel
        addRenderableWidget(tabButton(RemoteIndexerMenu.TAB_TERMINAL, 8, "gui.repindex.remote.tab.terminal"));
        // Y offsets 8, 32 and 56 leave 4 pixels between the 20-pixel-tall buttons.
        addRenderableWidget(tabButton(RemoteIndexerMenu.TAB_INDEXER, 32, "gui.repindex.remote.tab.indexer"));
        addRenderableWidget(tabButton(RemoteIndexerMenu.TAB_DISINTEGRATOR, 56, "gui.repindex.remote.tab.disintegrator"));
        this.search = new EditBox(this.font, this.leftPos + 8, this.topPos + 16, 120, 12, Component.translatable("gui.repindex.remote.search"));
        this.search.setBordered(true);
        // Any edit jumps back to the top of the list and invalidates the filter cache; the filter
        // itself runs lazily on the next render or click.
        this.search.setResponder(s -> {
            this.scrollOffs = 0;
            this.filterDirty = true;
        });
        addRenderableWidget(this.search);
        setInitialFocus(this.search);
        // rebuild both halves right away when the screen opens
        this.patternsDirty = true;
        this.tanksDirty = true;
        // Only takes effect if the menu already opens on the terminal tab; otherwise the flags
        // stay set until selectTab switches to it.
        applyPendingRefresh();
    }

    private Button tabButton(int tab, int y, String key) {
        // The button label uses the ".short" variant of the key, and the tooltip uses the full
        // key.
        return Button.builder(Component.translatable(key + ".short"), b -> selectTab(tab))
                .bounds(this.leftPos - TAB_W - 2, this.topPos + y, TAB_W, TAB_H)
                .tooltip(Tooltip.create(Component.translatable(key)))
                .build();
    }

    private void selectTab(int tab) {
        // The tab is changed locally first so the screen switches without waiting for the server
        // round trip.
        this.menu.setTab(tab);
        PacketDistributor.sendToServer(new RemoteTabPayload(tab));
        // Applies any refresh that was deferred while another tab was active.
        applyPendingRefresh();
    }

    /** Marks the pattern grid for a rebuild. */
    public void refreshPatterns() {
        // Only sets the flag; the rebuild happens on the next applyPendingRefresh.
        this.patternsDirty = true;
    }

    /** Marks the tank displays for a rebuild. */
    public void refreshTanks() {
        this.tanksDirty = true;
    }

    @Override
    protected void containerTick() {
        if (this.search != null) {
            // The search box is shown only on the terminal tab with a reachable network;
            // keyPressed also depends on this visibility.
            this.search.visible = this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && this.menu.networkAvailable();
        }
        // rebuild everything when the network or its availability changes
        boolean nowAvail = this.menu.networkAvailable();
        // A null network id is treated as an empty string so that the equals check below cannot
        // fail on null.
        String nowNet = this.menu.networkId() == null ? "" : this.menu.networkId();
        // lastNetworkAvailable starts false, so a network that is already available when the
        // screen opens also counts as a change and triggers one rebuild.
        if (nowAvail != this.lastNetworkAvailable || !nowNet.equals(this.lastNetworkId)) {
            this.lastNetworkAvailable = nowAvail;
            this.lastNetworkId = nowNet;
            this.tanksDirty = true;
            this.patternsDirty = true;
        }
        // keep retrying until the tank displays exist
        if (nowAvail && this.matterDisplays.isEmpty()) this.tanksDirty = true;
        applyPendingRefresh();
    }

    private void applyPendingRefresh() {
        // Other tabs leave both flags set, so the work is deferred rather than lost.
        if (this.menu.tab() != RemoteIndexerMenu.TAB_TERMINAL) return;
        if (this.patternsDirty) {
            rebuildPatterns();
            this.patternsDirty = false;
            // Pattern buttons are created with amount 0, and rebuildTanks calls recalculateAmount
            // on them, so each pattern rebuild has to be followed by a tank rebuild.
            this.tanksDirty = true; // pattern amounts depend on tank content
        }
        if (this.tanksDirty) {
            rebuildTanks();
            // The flag is cleared even if the rebuild found no data; containerTick sets it again
            // while matterDisplays stays empty.
            this.tanksDirty = false;
        }
    }

    private void rebuildPatterns() {
        String networkId = this.menu.networkId();
        // patterns from every storage on the network, deduplicated by item+component identity
        List<ItemStack> deduped = new ArrayList<>();
        // Holds the first stack seen for each hash; a later stack with the same hash is compared
        // against it to tell a true duplicate from a collision.
        HashMap<Integer, ItemStack> seen = new HashMap<>();
        if (networkId != null && !networkId.isEmpty()) {
            HashMap<Long, List<ItemStack>> merged = PatternSyncStoragePacket.CLIENT_PATTERN_STORAGE.get(networkId);
            // The outer map groups patterns by a Long key; groups are merged, so the same pattern
            // held in two storages appears once.
            if (merged != null) for (List<ItemStack> group : merged.values()) {
                if (group == null) continue;
                for (ItemStack stack : group) {
                    int hash = ItemStack.hashItemAndComponents(stack);
                    ItemStack prev = seen.putIfAbsent(hash, stack);
                    if (prev == null) {
                        deduped.add(stack);
                    } else if (!ItemStack.isSameItemSameComponents(prev, stack)
                            && deduped.stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, stack))) {
                        deduped.add(stack); // genuine hash collision
                    }
                }
            }
        }

        // Starting from the size and folding in each hash makes the value depend on count and
        // order; for hashes 5 and 7 it goes 2, then 31*2+5 = 67, then 31*67+7 = 2084.
        int fingerprint = deduped.size();
        for (ItemStack stack : deduped) fingerprint = 31 * fingerprint + ItemStack.hashItemAndComponents(stack);
        // The size check is a second guard, because two different lists can produce the same
        // fingerprint.
        if (fingerprint == this.lastPatternFingerprint && deduped.size() == this.patternButtons.size()) return;
        this.lastPatternFingerprint = fingerprint;

        this.patternButtons.clear();
        // With no client level loaded the buttons get time 0.
        long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
        for (ItemStack stack : deduped) {
            // Each button wraps a pattern of count 1 and starts with amount 0; rebuildTanks fills
            // in the real amount.
            MatterPatternButton button = new MatterPatternButton(new MatterPattern(stack, 1), 0, time, networkId);
            button.setShouldDisplayAnimation(false);
            this.patternButtons.add(button);
        }
        // The cached filter result may still hold the old buttons, so it has to be rebuilt.
        this.filterDirty = true;
    }

    private void rebuildTanks() {
        this.matterDisplays.clear();
        String networkId = this.menu.networkId();
        // Without a network id, every display shows 0, and a network id with no synced entry also
        // falls back to an empty map.
        HashMap<IMatterType, Long> values = (networkId == null || networkId.isEmpty())
                ? new HashMap<>()
                : MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.getOrDefault(networkId, new HashMap<>());
        // The display order follows the registry iteration order, and render places them in
        // columns of 8 in this order.
        for (IMatterType type : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
            if (type.equals(MatterType.EMPTY)) continue;
            this.matterDisplays.add(new TerminalMatterValueDisplay(type, values.getOrDefault(type, 0L)));
        }
        if (networkId != null && !networkId.isEmpty()) {
            // Recomputes what each pattern can make from current network matter; skipped without a
            // network id, so buttons keep their previous amounts.
            for (MatterPatternButton button : this.patternButtons) button.recalculateAmount(networkId);
        }
    }

    /** Cached until the query or the pattern list changes. */
    private List<MatterPatternButton> filteredPatterns() {
        // Lower-casing with Locale.ROOT gives case-insensitive matching that does not depend on
        // the player's locale.
        String query = this.search == null ? "" : this.search.getValue().toLowerCase(Locale.ROOT);
        // The cache is reused only when no pattern rebuild has happened and the query text is the
        // same as last time.
        if (!this.filterDirty && query.equals(this.cachedQuery)) return this.filteredCache;
        this.filterDirty = false;
        this.cachedQuery = query;
        if (query.isEmpty()) return this.filteredCache = this.patternButtons;
        List<MatterPatternButton> filtered = new ArrayList<>();
        for (MatterPatternButton button : this.patternButtons) {
            // Matches a substring of the displayed item name, so "ing" matches "Iron Ingot".
            if (button.pattern().getStack().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                filtered.add(button);
            }
        }
        return this.filteredCache = filtered;
    }

    private List<MatterPatternButton> visiblePatterns() {
        List<MatterPatternButton> filtered = filteredPatterns();
        // Counts whole rows beyond the visible PATTERN_ROWS; the last, partly filled row counts as
        // a full row.
        int extraRows = Math.max(0, Mth.positiveCeilDiv(filtered.size(), RemoteIndexerMenu.PATTERN_COLS) - RemoteIndexerMenu.PATTERN_ROWS);
        // Adding 0.5 before truncating rounds to the nearest row; with 3 extra rows and scrollOffs
        // 0.5 it gives (int)(1.5 + 0.5) = 2.
        int firstRow = Math.max(0, (int) (this.scrollOffs * extraRows + 0.5F));
        int from = firstRow * RemoteIndexerMenu.PATTERN_COLS;
        // If the filtered list shrank and the offset now starts past its end, scrolling is reset
        // to the top instead of showing an empty grid.
        if (from >= filtered.size()) {
            this.scrollOffs = 0;
            from = 0;
        }
        int to = Math.min(from + 36, filtered.size());
        // subList is a view of the filtered list, so callers must use it before the list is
        // rebuilt.
        return from >= to ? List.of() : filtered.subList(from, to);
    }

    private boolean canScroll() {
        // Uses the same row count as visiblePatterns, so the scrollbar appears exactly when the
        // extra rows are above zero.
        return Mth.positiveCeilDiv(filteredPatterns().size(), RemoteIndexerMenu.PATTERN_COLS) > RemoteIndexerMenu.PATTERN_ROWS;
    }

    private boolean insideScrollbar(double mouseX, double mouseY) {
        int x = this.leftPos + RemoteIndexerMenu.SCROLL_X, y = this.topPos + RemoteIndexerMenu.SCROLL_Y;
        return mouseX >= x && mouseY >= y && mouseX < x + RemoteIndexerMenu.SCROLL_W && mouseY < y + RemoteIndexerMenu.SCROLL_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Scrollbar and pattern clicks only apply on the terminal tab with a network; other clicks
        // reach the base class for slot handling.
        if (this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && this.menu.networkAvailable()) {
            // The scrollbar is checked before the patterns and only reacts to the left button,
            // while pattern clicks accept any button.
            if (button == 0 && insideScrollbar(mouseX, mouseY) && canScroll()) {
                this.scrolling = true;
                setScrollFromMouse(mouseY);
                return true;
            }
            if (clickPattern(mouseX, mouseY, button)) return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging only moves the list while the press began on the scrollbar and the list still
        // overflows.
        if (this.scrolling && canScroll()) {
            setScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Reset for any button before passing the event on, so a drag cannot stay active after
        // release.
        this.scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void setScrollFromMouse(double mouseY) {
        int top = this.topPos + RemoteIndexerMenu.SCROLL_Y, bottom = top + RemoteIndexerMenu.SCROLL_H;
        // Subtracting 2.5 and dividing by SCROLL_H - 5 centres the 5-pixel-tall handle on the
        // cursor; a cursor at top + 2.5 gives 0, and one at bottom - 2.5 gives 1.
        this.scrollOffs = Mth.clamp(
                ((float) mouseY - top - 2.5F) / (bottom - top - 5.0F), 0.0F, 1.0F);
    }

    private boolean clickPattern(double mouseX, double mouseY, int button) {
        // Uses the same slice as render, so index i here is the button drawn at cell i.
        List<MatterPatternButton> shown = visiblePatterns();
        int originX = this.leftPos + RemoteIndexerMenu.PATTERN_X, originY = this.topPos + RemoteIndexerMenu.PATTERN_Y;
        for (int i = 0; i < shown.size(); i++) {
            int x = originX + (i % RemoteIndexerMenu.PATTERN_COLS) * 18;
            int y = originY + (i / RemoteIndexerMenu.PATTERN_COLS) * 18;
            // The hit area is the 16x16 item square, so the 2-pixel gaps between 18-pixel cells
            // select nothing.
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                int amount = hasShiftDown() ? 64 : 1;
                PacketDistributor.sendToServer(new RemoteTaskCreatePayload(
                        amount, shown.get(i).pattern().getStack().copyWithCount(1), hasShiftDown()));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && canScroll()) {
            // With at least one extra row, each wheel notch moves the offset by 1/rows, i.e. one
            // row; with 4 extra rows one notch up lowers scrollOffs by 0.25.
            int rows = Math.max(1, Mth.positiveCeilDiv(filteredPatterns().size(), RemoteIndexerMenu.PATTERN_COLS) - RemoteIndexerMenu.PATTERN_ROWS);
            // A positive scrollY (wheel up) lowers the offset toward the top, and clamping keeps
            // it within 0 to 1.
            this.scrollOffs = Mth.clamp(this.scrollOffs - (float) (scrollY / rows), 0.0F, 1.0F);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // a focused search box swallows every key except Esc, so typing doesn't
        // trigger other key bindings
        if (this.search != null && this.search.isVisible()) {
            if (this.search.keyPressed(keyCode, scanCode, modifiers)) return true;
            // Escape is let through so super.keyPressed can still close the screen while the box
            // has focus.
            if (this.search.isFocused() && keyCode != InputConstants.KEY_ESCAPE) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // top part from the texture; bottom part: a dark bordered panel over the player inventory
        graphics.blit(INDEXER_BG, this.leftPos, this.topPos, 0, 0, this.imageWidth, RemoteIndexerMenu.PANEL_HEIGHT, 256, 256);
        int invTop = this.topPos + RemoteIndexerMenu.PANEL_HEIGHT, invBot = this.topPos + this.imageHeight;
        int right = this.leftPos + this.imageWidth;
        // Dark fill behind the inventory area, then four 2-pixel green strips drawn over its
        // edges.
        graphics.fill(this.leftPos, invTop, right, invBot, 0xFF101010);
        int edge = 0xFF72E567;
        graphics.fill(this.leftPos, invTop, right, invTop + 2, edge);
        graphics.fill(this.leftPos, invBot - 2, right, invBot, edge);
        graphics.fill(this.leftPos, invTop, this.leftPos + 2, invBot, edge);
        graphics.fill(right - 2, invTop, right, invBot, edge);
        // player inventory and hotbar slot wells
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
            drawSlotWell(graphics, this.leftPos + RemoteIndexerMenu.PLAYER_INV_X + col * 18, this.topPos + RemoteIndexerMenu.PLAYER_INV_Y + row * 18);
        }
        for (int col = 0; col < 9; col++) drawSlotWell(graphics, this.leftPos + RemoteIndexerMenu.PLAYER_INV_X + col * 18, this.topPos + RemoteIndexerMenu.PLAYER_HOTBAR_Y);
        if (this.menu.tab() == RemoteIndexerMenu.TAB_INDEXER) {
            // The scan-slot well is drawn only on the indexer tab and the disintegrator grid only
            // on its own tab, matching where the menu's tab-specific slots appear.
            drawSlotWell(graphics, this.leftPos + RemoteIndexerMenu.SCAN_X, this.topPos + RemoteIndexerMenu.SCAN_Y);
        }
        if (this.menu.tab() == RemoteIndexerMenu.TAB_DISINTEGRATOR) {
            for (int i = 0; i < RemoteIndexerMenu.DISINT_SLOTS; i++) drawSlotWell(
                    graphics, this.leftPos + RemoteIndexerMenu.GRIND_X + (i % RemoteIndexerMenu.DISINT_COLS) * 18, this.topPos + RemoteIndexerMenu.GRIND_Y + (i / RemoteIndexerMenu.DISINT_COLS) * 18);
        }
        // tank-panel backing strip, one column per 8 matter types
        if (this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && this.menu.networkAvailable() && !this.matterDisplays.isEmpty()) {
            // One strip per started group of 8 displays, so 9 displays give 2 strips; strips are
            // 27 pixels wide but placed 20 apart, so neighbours overlap.
            for (int i = 0; i < Math.ceil(this.matterDisplays.size() / 8.0); i++) {
                graphics.blit(TERMINAL_EXTRAS, this.leftPos + this.imageWidth + i * 20, this.topPos + 19, 0, 0, 27, 174);
            }
        }
        // pattern-grid scrollbar: track + real texture handle, only when rows overflow
        if (this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && this.menu.networkAvailable() && canScroll()) {
            int x = this.leftPos + RemoteIndexerMenu.SCROLL_X, y = this.topPos + RemoteIndexerMenu.SCROLL_Y;
            graphics.fill(x, y, x + RemoteIndexerMenu.SCROLL_W, y + RemoteIndexerMenu.SCROLL_H, 0xFF202020);
            // The handle moves up to 67 pixels down the track as scrollOffs goes from 0 to 1.
            int knob = y + (int) (67 * this.scrollOffs);
            // Draws the 11x5 handle from (245,0) of the extras texture.
            graphics.blit(TERMINAL_EXTRAS, x, knob, 245, 0, 11, 5);
        }
    }

    private static void drawSlotWell(GuiGraphics graphics, int x, int y) {
        // A lighter square one pixel larger on each side, then the dark 16x16 inside, leaves a
        // 1-pixel border around the slot.
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        graphics.fill(x, y, x + 16, y + 16, 0xFF373737);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates in renderLabels are relative to leftPos and topPos, because the container
        // screen translates before calling it.
        graphics.drawString(this.font, this.title, 8, 6, 0x404040, false);
        graphics.drawString(this.font,
                Component.translatable("gui.repindex.remote.energy",
                        this.menu.energy(), RemoteIndexerEnergy.CAPACITY),
                8, RemoteIndexerMenu.ENERGY_Y, 0x404040, false);
        // Without a network, a message replaces all tab content: "disconnected" when the menu has
        // no bind, otherwise "no network".
        if (!this.menu.networkAvailable()) {
            String key = this.menu.bind() == null ? "gui.repindex.remote.disconnected" : "gui.repindex.remote.no_network";
            graphics.drawWordWrap(this.font, Component.translatable(key), 8, 40, 200, 0xFF5555);
            return;
        }
        if (this.menu.tab() == RemoteIndexerMenu.TAB_INDEXER) {
            graphics.drawString(this.font, Component.translatable("gui.repindex.library_usage",
                    this.menu.libraryUsed(), this.menu.libraryMax()), 8, 20, 0x404040, false);
            drawScanStatus(graphics);
            // scan progress bar
            int width = this.menu.scanProgress() * 80 / this.menu.scanProgressMax();
            graphics.fill(80, 60, 80 + width, 64, 0xFF72E567);
            graphics.fill(80, 60, 160, 64, 0x66303030);
        }
        if (this.menu.tab() == RemoteIndexerMenu.TAB_DISINTEGRATOR) {
            graphics.drawString(this.font, Component.translatable("gui.repindex.remote.grind"), 70, 20, 0x404040, false);
            int barX = 70, barY = 50, barW = 80;
            graphics.fill(barX, barY, barX + barW, barY + 8, 0x66303030);
            // Same scaling for the grind bar; here the dark backing is drawn first and the green
            // fill on top.
            int filled = this.menu.grindProgress() * barW / this.menu.grindProgressMax();
            graphics.fill(barX, barY, barX + filled, barY + 8, 0xFF72E567);
            drawGrindStatus(graphics);
        }
    }

    private void drawScanStatus(GuiGraphics graphics) {
        // Status codes other than the three listed map to an empty component, which draws nothing.
        Component text = switch (this.menu.scanStatus()) {
            case IdentificationIndexerBlockEntity.STATUS_ALREADY_SCANNED -> Component.translatable("gui.repindex.already_scanned");
            case IdentificationIndexerBlockEntity.STATUS_LIBRARY_FULL -> Component.translatable("gui.repindex.library_full");
            case IdentificationIndexerBlockEntity.STATUS_IMPORT_DONE -> Component.translatable("gui.repindex.import_complete");
            default -> Component.empty();
        };
        // Checked so that no text call is made for unhandled statuses.
        if (!text.getString().isEmpty()) {
            graphics.drawString(this.font, text, 8, 88, 0xAA2222, false);
        }
    }

    private void drawGrindStatus(GuiGraphics graphics) {
        // Same pattern as drawScanStatus, using the disintegrator's status codes.
        Component text = switch (this.menu.grindStatus()) {
            case RemoteDisintegrator.STATUS_NO_POWER -> Component.translatable("gui.repindex.remote.no_power");
            case RemoteDisintegrator.STATUS_TANKS_FULL -> Component.translatable("gui.repindex.remote.tanks_full");
            case RemoteDisintegrator.STATUS_NO_MATTER -> Component.translatable("gui.repindex.remote.no_matter");
            default -> Component.empty();
        };
        if (!text.getString().isEmpty()) {
            graphics.drawString(this.font, text, 70, 64, 0xAA2222, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, widgets and slots first, so the patterns and tanks
        // below are drawn on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (this.menu.tab() == RemoteIndexerMenu.TAB_TERMINAL && this.menu.networkAvailable()) {
            List<MatterPatternButton> shown = visiblePatterns();
            int originX = this.leftPos + RemoteIndexerMenu.PATTERN_X, originY = this.topPos + RemoteIndexerMenu.PATTERN_Y;
            for (int i = 0; i < shown.size(); i++) {
                // Cell i sits at column i % PATTERN_COLS and row i / PATTERN_COLS, 18 pixels
                // apart, the same layout clickPattern hit-tests.
                shown.get(i).render(graphics, originX + (i % RemoteIndexerMenu.PATTERN_COLS) * 18, originY + (i / RemoteIndexerMenu.PATTERN_COLS) * 18, mouseX, mouseY);
            }
            for (int i = 0; i < this.matterDisplays.size(); i++) {
                this.matterDisplays.get(i).render(graphics,
                        this.leftPos + this.imageWidth + 20 * (i / 8), this.topPos + i % 8 * 20 + 26, mouseX, mouseY);
            }
            // show the network's task count next to the search box
            HashMap<String, IReplicationTask> tasks = TaskSyncPacket.CLIENT_TASK_STORAGE.get(this.menu.networkId());
            if (tasks != null && !tasks.isEmpty()) {
                graphics.drawString(this.font,
                        Component.translatable("gui.repindex.remote.tasks", tasks.size()),
                        this.leftPos + 120, this.topPos + 16, 0xFFFFFF, false);
            }
        }
        // Tooltips come last so they are drawn above the pattern grid and tanks.
        renderTooltip(graphics, mouseX, mouseY);
    }
}

// Stand-in for Replication's ReplicationTerminalScreen (com.buuz135.replication.client.gui): the terminal screen listing a network's patterns and matter.
package com.buuz135.replication.client.gui;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.client.gui.addons.MatterPatternButton;
import com.buuz135.replication.client.gui.addons.TerminalMatterValueDisplay;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.packet.PatternSyncStoragePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ReplicationTerminalScreen extends AbstractContainerScreen<ReplicationTerminalContainer> {
    private final List<MatterPatternButton> patternButtons = new ArrayList<>();
    private final List<TerminalMatterValueDisplay> matterDisplays = new ArrayList<>();

    public ReplicationTerminalScreen(ReplicationTerminalContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        refreshPatterns();
        refreshTanks();
    }

    public void refreshPatterns() {
        patternButtons.clear();
        String network = getMenu().getNetwork();
        HashMap<Long, List<ItemStack>> stored = PatternSyncStoragePacket.CLIENT_PATTERN_STORAGE.getOrDefault(network, new HashMap<>());
        long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
        for (List<ItemStack> stacks : stored.values()) {
            for (ItemStack stack : stacks) {
                MatterPatternButton button = new MatterPatternButton(new MatterPattern(stack, 1), 0, time, network);
                button.recalculateAmount(network);
                patternButtons.add(button);
            }
        }
    }

    public void refreshTanks() {
        matterDisplays.clear();
        String network = getMenu().getNetwork();
        HashMap<IMatterType, Long> values = MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.get(network);
        for (IMatterType type : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
            if (type.equals(MatterType.EMPTY)) continue;
            matterDisplays.add(new TerminalMatterValueDisplay(type, values.getOrDefault(type, 0L)));
        }
        for (MatterPatternButton button : patternButtons) button.recalculateAmount(network);
    }

    /**
     * Lays every pattern out in a fixed grid of nine per row in the order they were stored, with
     * no scrolling and no sorting, unlike Replication's terminal, which can sort its pattern list.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        for (int i = 0; i < patternButtons.size(); i++) {
            patternButtons.get(i).render(guiGraphics, leftPos + 8 + (i % 9) * 18, topPos + 18 + (i / 9) * 18, mouseX, mouseY);
        }
        for (int i = 0; i < matterDisplays.size(); i++) {
            matterDisplays.get(i).render(guiGraphics, leftPos + imageWidth + 4, topPos + 4 + i * 20, mouseX, mouseY);
        }
    }
}

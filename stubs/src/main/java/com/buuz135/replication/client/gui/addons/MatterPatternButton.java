// Stand-in for Replication's MatterPatternButton (com.buuz135.replication.client.gui.addons): a terminal grid entry for one pattern, showing how many copies the network's matter allows.
package com.buuz135.replication.client.gui.addons;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.calculation.client.ClientReplicationCalculation;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.util.NumberUtils;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class MatterPatternButton {
    private final MatterPattern pattern;
    private double cachedAmount;
    private final long created;
    private final String network;
    private boolean shouldDisplayAnimation = true;

    public MatterPatternButton(MatterPattern pattern, double cachedAmount, long created, String network) {
        this.pattern = pattern;
        this.cachedAmount = cachedAmount;
        this.created = created;
        this.network = network;
    }

    public MatterPattern pattern() { return pattern; }

    public void setShouldDisplayAnimation(boolean shouldDisplayAnimation) { this.shouldDisplayAnimation = shouldDisplayAnimation; }

    public void recalculateAmount(String network) {
        MatterCompound compound = ClientReplicationCalculation.DEFAULT_MATTER_COMPOUND.get(ReplicationCalculation.getNameFromStack(pattern.getStack()));
        HashMap<IMatterType, Long> stored = MatterFluidSyncPacket.CLIENT_MATTER_STORAGE.getOrDefault(network, new HashMap<>());
        if (compound == null || compound.getValues().isEmpty()) {
            cachedAmount = 0;
            return;
        }
        double copies = Double.MAX_VALUE;
        for (MatterValue value : compound.getValues().values()) {
            double perCopy = Math.ceil(value.getAmount());
            if (perCopy > 0) copies = Math.min(copies, Math.floor(stored.getOrDefault(value.getMatter(), 0L) / perCopy));
        }
        cachedAmount = copies == Double.MAX_VALUE ? 0 : copies;
    }

    public void render(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY) {
        if (shouldDisplayAnimation && Minecraft.getInstance().level != null && Minecraft.getInstance().level.getGameTime() - created < 10) return;
        guiGraphics.renderItem(pattern.getStack(), x, y);
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) guiGraphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
        guiGraphics.drawString(Minecraft.getInstance().font, NumberUtils.getFormatedBigNumber(cachedAmount), x, y + 9, cachedAmount > 0 ? 0xFFFFFF : 0xFF5555, true);
    }
}

/*
 * Shows a bulk matter tank's contents in the Jade tooltip. On the server, appendServerData writes
 * the first tank's matter stack under the MatterStack key. On the client, appendTooltip reads that
 * key and draws a progress bar tinted with the matter type's colour, labelled with the matter name
 * and amount or an empty-tank text. The two sides meet only through that key, and no line is added
 * when it is absent.
 */
package velvelin.repindex.compat.jade;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.util.NumberUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;

import velvelin.repindex.block.BulkMatterTankBlockEntity;

public final class BulkMatterTankJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("repindex", "bulk_matter_tank");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!accessor.getServerData().contains("MatterStack")) return;

        MatterStack matterStack = MatterStack.loadMatterStackFromNBT(accessor.getServerData().getCompound("MatterStack"));
        float[] nativeColor = matterStack.getMatterType().getColor().get();
        // The matter colour arrives as four floats in the 0 to 1 range, used in order as red,
        // green, blue and alpha for the float Color constructor.
        Color color = new Color(nativeColor[0], nativeColor[1], nativeColor[2], nativeColor[3]);

        IElementHelper helper = IElementHelper.get();

        Component text = matterStack.isEmpty()
                ? Component.translatable("tooltip.titanium.tank.empty")
                : Component.translatable(matterStack.getTranslationKey()).append(" ").append(NumberUtils.getFormatedBigNumber(matterStack.getAmount()));

        // Fill is the amount divided by Integer.MAX_VALUE in double arithmetic, so an amount of
        // 1,073,741,823 draws the bar at about 0.5.
        float progress = (float) (matterStack.getAmount() / (double) Integer.MAX_VALUE);
        tooltip.add(helper.progress(
                progress,
                text,
                helper.progressStyle().color(color.getRGB()).textColor(0xFFFFFF),
                BoxStyle.getNestedBox(),
                false
        ));
    }

    @Override
    public void appendServerData(CompoundTag compoundTag, BlockAccessor blockAccessor) {
        if (!(blockAccessor.getBlockEntity() instanceof BulkMatterTankBlockEntity tank)) return;
        List<? extends IMatterTank> tanks = tank.getTanks();
        // A missing or empty tank list leaves the tag without MatterStack, which makes the client
        // skip the tooltip line.
        if (tanks == null || tanks.isEmpty()) return;

        // Only the first tank's matter is sent, however many tanks the block entity reports.
        compoundTag.put("MatterStack", tanks.get(0).getMatter().writeToNBT(new CompoundTag()));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

}

// Stand-in for Titanium's ButtonClickNetworkMessage (com.hrznstudio.titanium.network.messages): a click on a tile's GUI button, handled on the server by the tile it locates.
package com.hrznstudio.titanium.network.messages;

import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.network.Message;
import com.hrznstudio.titanium.network.locator.LocatorInstance;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ButtonClickNetworkMessage extends Message {
    private final LocatorInstance locatorInstance;
    private final int id;
    private final CompoundTag data;

    public ButtonClickNetworkMessage(LocatorInstance locatorInstance, int id, CompoundTag data) {
        this.locatorInstance = locatorInstance;
        this.id = id;
        this.data = data;
    }

    @Override
    protected void handleMessage(IPayloadContext context) {
        context.enqueueWork(() -> locatorInstance.locale(context.player()).ifPresent(located -> {
            if (located instanceof ActiveTile<?> tile) tile.handleButtonMessage(id, context.player(), data);
        }));
    }
}

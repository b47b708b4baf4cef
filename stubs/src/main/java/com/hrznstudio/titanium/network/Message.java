// Stand-in for Titanium's Message (com.hrznstudio.titanium.network): a packet handled on the receiving side.
package com.hrznstudio.titanium.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public abstract class Message {
    protected abstract void handleMessage(IPayloadContext context);
}

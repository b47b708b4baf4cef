// Stand-in for Minecraft's ClientInformation (net.minecraft.server.level): the client settings a player joined with.
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2); }
}

// Stand-in for Minecraft's FormattedText (net.minecraft.network.chat): text that can be read back as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}

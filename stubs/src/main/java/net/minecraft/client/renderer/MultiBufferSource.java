// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): where world rendering sends its geometry (nothing is rasterised here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}

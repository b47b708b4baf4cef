// Stand-in for Minecraft's BlockEntityRendererProvider (net.minecraft.client.renderer.blockentity): creates a block entity's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Holds only a font, unlike Minecraft's fuller Context.
     */
    class Context {
        private final Font font;

        public Context(Font font) {
            this.font = font;
        }
    }
}

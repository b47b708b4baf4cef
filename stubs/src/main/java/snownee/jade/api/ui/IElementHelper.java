// Stand-in for Jade's IElementHelper (snownee.jade.api.ui): only the members repindex uses.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;

public interface IElementHelper {
    static IElementHelper get() {
        return Plain.INSTANCE;
    }

    IElement progress(float progress, Component text, IProgressStyle style, BoxStyle boxStyle, boolean canDecrease);

    IProgressStyle progressStyle();

    final class Plain implements IElementHelper {
        private static final Plain INSTANCE = new Plain();

        @Override
        public IElement progress(float progress, Component text, IProgressStyle style, BoxStyle boxStyle, boolean canDecrease) {
            // Only stores the arguments in a record; Jade's helper returns an element that draws a
            // progress bar in the tooltip.
            return new ProgressElement(progress, text, style, boxStyle, canDecrease);
        }

        @Override
        public IProgressStyle progressStyle() {
            return new Style(0xFFFFFFFF, 0xFFFFFFFF);
        }
    }

    record ProgressElement(float progress, Component text, IProgressStyle style, BoxStyle boxStyle, boolean canDecrease) implements IElement {
    }

    record Style(int color, int textColor) implements IProgressStyle {
        @Override
        public IProgressStyle color(int color) {
            return new Style(color, textColor);
        }

        @Override
        public IProgressStyle textColor(int color) {
            return new Style(this.color, color);
        }
    }
}

// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a single-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String clipped = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // Minecraft calls the responder on every accepted setValue; this stub skips it when the
        // clipped text is unchanged.
        if (clipped.equals(value)) return;
        value = clipped;
        if (responder != null) responder.accept(value);
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public boolean isVisible() { return visible; }
    public boolean canConsumeInput() { return isVisible() && isFocused() && editable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only Backspace is handled, dropping the last character, as there is no cursor.
        if (keyCode == 259) {
            if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? -1 : 0xFFA0A0A0);
        graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0, true);
    }
}

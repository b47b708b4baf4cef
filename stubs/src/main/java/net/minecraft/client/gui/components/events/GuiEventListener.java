// Stand-in for Minecraft's GuiEventListener (net.minecraft.client.gui.components.events): something on screen that takes mouse/keyboard input and focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void setFocused(boolean focused);
    boolean isFocused();

    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    /**
     * This stub declares no charTyped or keyReleased, unlike Minecraft's interface.
     */
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
}

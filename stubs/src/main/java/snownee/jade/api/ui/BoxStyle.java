// Stand-in for Jade's BoxStyle (snownee.jade.api.ui): only the members repindex uses.
package snownee.jade.api.ui;

public class BoxStyle {
    private static final BoxStyle NESTED_BOX = new BoxStyle(0xFF444444, 1);

    public final int borderColor;
    public final float borderWidth;

    public BoxStyle(int borderColor, float borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public static BoxStyle getNestedBox() {
        return NESTED_BOX;
    }
}

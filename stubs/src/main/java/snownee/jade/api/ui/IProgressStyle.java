// Stand-in for Jade's IProgressStyle (snownee.jade.api.ui): only the members repindex uses.
package snownee.jade.api.ui;

public interface IProgressStyle {
    IProgressStyle color(int color);

    IProgressStyle textColor(int color);
}

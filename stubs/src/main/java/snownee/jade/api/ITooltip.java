// Stand-in for Jade's ITooltip (snownee.jade.api): only the members repindex uses.
package snownee.jade.api;

import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(IElement element);
}

// Stand-in for Jade's IElement (snownee.jade.api.ui): only the members repindex uses.
package snownee.jade.api.ui;

public interface IElement {
}

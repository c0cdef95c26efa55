/*
 * Collects the nodes FXML passes to the children property and wraps only the first one, which must
 * be a Parent, in a jidefx DecorationPane; build throws if no child was set.
 */
package rs.rensania.pezar.fxml.factory;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.util.Builder;

import jidefx.scene.control.decoration.DecorationPane;

public class DecorationPaneBuilder implements Builder<Object> {
    private List<Node> children = new ArrayList<>();

    @Override
    public Object build() {
        return new DecorationPane((Parent) this.children.get(0));
    }

    public void setChildren(Object child) {
        children.add((Node)child);
    }

    public Object getChildren() {
        return this.children;
    }
}

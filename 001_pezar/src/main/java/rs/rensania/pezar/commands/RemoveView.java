/*
 * Command naming a view node to remove. validate rejects a missing node. ShowDialog creates one
 * and hands it to each PFXDialog it builds.
 */
package rs.rensania.pezar.commands;

import javafx.scene.Node;

public class RemoveView extends UICommand {
    public static final String NAME = "remove-view";

    private Node view;

    @Override
    void validate() {
        if (view == null) {
            throw new IllegalArgumentException("View can't be null");
        }
    }

    @Override
    String getName() {
        return NAME;
    }

    public RemoveView withView(Node view) {
        this.view = view;
        return this;
    }

    public Node getView() {
        return view;
    }
}

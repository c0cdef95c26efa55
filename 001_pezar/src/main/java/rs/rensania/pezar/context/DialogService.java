/*
 * Builds a DialogPane step by step. A title, graphic, content and buttons are collected through
 * chained setters, then assembled by build: the content in the center of a BorderPane and the
 * buttons in a ButtonBar along its bottom.
 */
package rs.rensania.pezar.context;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.BorderPane;

public class DialogService {

    public static class DialogBuilder {

        private String title;
        private Node graphic;
        private Node content;
        private List<Button> buttons = new ArrayList<>();

        public DialogBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder withGraphic(Node graphic) {
            this.graphic = graphic;
            return this;
        }

        public DialogBuilder withContent(Node content) {
            this.content = content;
            return this;
        }

        /**
         * The handler is attached to the button right away, not during build. The button keeps it
         * even if build is never called.
         */
        public DialogBuilder withButton(Button btn, EventHandler<ActionEvent> handler) {
            btn.setOnAction(handler);
            buttons.add(btn);
            return this;
        }

        /**
         * Each call creates a new pane and a new ButtonBar. Buttons appear in the order they were
         * added, and unset title, graphic or content are passed as null.
         */
        public DialogPane build() {
            DialogPane pane = new DialogPane();
            pane.getStyleClass().add("dialog-pane");
            pane.setHeaderText(title);
            pane.setGraphic(graphic);
            ButtonBar bbar = new ButtonBar();
            buttons.forEach(b -> bbar.getButtons().add(b));
            BorderPane bp = new BorderPane(content, null, null, bbar, null);
            pane.setContent(bp);
            return pane;
        }

    }

}

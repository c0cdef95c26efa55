/*
 * SubScreen is a BorderPane that puts the given content in its center and restores that content's
 * UI settings when built. When closable, it adds a toolbar holding a built close button. The close
 * action pops the parent Screen, runs the deactivate handler and saves the content's settings.
 */
package rs.rensania.pezar.custom.screen;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import rs.rensania.pezar.context.UiSettingService;
import rs.rensania.pezar.fxml.factory.PFXButtonBuilder;

public class SubScreen extends BorderPane {
    private ToolBar header;
    private Button closeButton;
    /**
     * Set by Screen.toFront and called on close after the pop; it may be null.
     */
    private EventHandler<Event> onDeactivate;
    private UiSettingService uiSettingService;

    public SubScreen(Node content, boolean singleton, boolean closable, PFXButtonBuilder factory,
                     UiSettingService uiSettingService) {
        this.uiSettingService = uiSettingService;
        if (closable) {
            this.header = new ToolBar();
            this.closeButton = (Button) factory.build();
            this.header.getItems().add(closeButton);
            this.setTop(header);

            // The cast requires this wrapper to be a child of a Screen when clicked. Settings are
            // saved last, pairing with the restore done in the constructor.
            closeButton.setOnAction(event -> {
                ((Screen) this.getParent()).popContent(null);
                if (onDeactivate != null)
                    onDeactivate.handle(null);
                uiSettingService.save(content);
            });
        }
        // Only closable wrappers get the "sub-screen" style class.
        if (closable)
            this.getStyleClass().add("sub-screen");
        this.setCenter(content);
        this.uiSettingService.restore(content);
    }

    public void setOnDeactivate(EventHandler<Event> onDeactivate) {
        this.onDeactivate = onDeactivate;
    }

    public EventHandler<Event> getOnDeactivate() {
        return onDeactivate;
    }

    @Override
    public String toString() {
        // Returns the content node's id, which may be null if none was set.
        return getCenter().getId();
    }
}

/*
 * Holds an alert type, a title and a message with format arguments, and a confirmation handler.
 * getAlert turns them into an undecorated JavaFX Alert owned by the parent's window. A title or
 * message starting with "%" is treated as a message key and resolved with its arguments. While the
 * alert is showing, a glass pane sits over the parent, and it is removed when the alert's close is
 * requested.
 */
package rs.rensania.pezar.commands;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class ShowAlert extends UICommand {
    private final static String NAME = "show-alert";

    private String title;
    private Object[] titleArgs;
    private String message;
    private Object[] messageArgs;
    /**
     * With the default NONE type the Alert gets no buttons, so the button loop in getAlert does
     * nothing.
     */
    private Alert.AlertType type = Alert.AlertType.NONE;
    /**
     * Only stored here; getAlert does not attach it, so whoever shows the alert must call it.
     */
    private EventHandler<Event> onConfirmed;

    @Override
    void validate() {
    }

    /**
     * Each type setter overwrites the last, so the last one called wins.
     */
    public ShowAlert info() {
        type = Alert.AlertType.INFORMATION;
        return this;
    }

    public ShowAlert warn() {
        type = Alert.AlertType.WARNING;
        return this;
    }

    public ShowAlert error() {
        type = Alert.AlertType.ERROR;
        return this;
    }

    public ShowAlert confirm() {
        type = Alert.AlertType.CONFIRMATION;
        return this;
    }

    public ShowAlert withTitle(String title, Object... args) {
        this.title = title;
        titleArgs = args;
        return this;
    }

    public ShowAlert withMessage(String message, Object... args) {
        this.message = message;
        messageArgs = args;
        return this;
    }

    public ShowAlert onConfirmed(EventHandler<Event> onConfirmed) {
        this.onConfirmed = onConfirmed;
        return this;
    }

    public Alert.AlertType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Object[] getTitleArgs() {
        return titleArgs;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getMessageArgs() {
        return messageArgs;
    }

    public EventHandler<Event> getOnConfirmed() {
        return onConfirmed;
    }

    public Alert getAlert(StackPane parent, LocaleContext messages) {
        Alert alert = new Alert(type);
        // Clearing default status stops Enter from firing a default button, and each button is
        // then passed to ControlUtil.fireButtonOnEnter instead.
        alert.getDialogPane().getButtonTypes().stream().forEach(buttonType -> {
            Button btn = (Button) alert.getDialogPane().lookupButton( buttonType );
            btn.setDefaultButton( false );
            ControlUtil.fireButtonOnEnter(btn, btn);
        });
        // "%alert.saved" is looked up as the key "alert.saved" with messageArgs, while text
        // without the prefix is shown as is. message and title must both be non-null here.
        alert.setContentText(message.startsWith("%") ? messages.getMessage(message.substring(1, message.length()), messageArgs) : message);
        alert.setHeaderText(title.startsWith("%") ? messages.getMessage(title.substring(1, title.length()), titleArgs) : title);
        alert.initStyle(StageStyle.UNDECORATED);
        // Needs parent to already be in a scene that has a window.
        alert.initOwner(parent.getScene().getWindow());
        // A transparent scene fill means only the dialog pane's own styling is visible.
        alert.getDialogPane().getScene().setFill(Color.TRANSPARENT);
        Pane glass = new Pane();
        glass.getStyleClass().add("glass-pane");
        // The glass pane is added on showing and removed on a close request, so it covers the
        // parent only while the alert is up.
        alert.setOnShowing((e) -> {
            parent.getChildren().add(glass);
        });
        alert.setOnCloseRequest((e) -> {
            parent.getChildren().remove(glass);
        });
        return alert;
    }

    @Override
    String getName() {
        return NAME;
    }
}

/*
 * Logs a throwable and shows it to the user in an exception dialog. The one-argument handle passes
 * the throwable's own message, and the two-argument form passes no source, so every call ends in
 * the three-argument form. That form builds the log text and logs RuntimeExceptions at warn and
 * all others at error. It then queues a dialog showing a ControlsFX exception pane, sized 600 by
 * 300, through the injected UICommands. A RestClientException that is marked consumed is logged
 * but not shown.
 */
package rs.rensania.pezar.exception;

import javafx.application.Platform;

import org.controlsfx.dialog.ExceptionDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.rest.RestClientException;
import rs.rensania.task.ExceptionHandler;

public class ExceptionHandlerImpl implements ExceptionHandler {
    Logger logger = LoggerFactory.getLogger(ExceptionHandlerImpl.class);

    @Autowired
    private UICommands commands;

    @Override
    public void handle(Throwable t) {
        handle(t.getMessage(), t);
    }

    public void handle( String message, Throwable t) {
        handle( message, t, null);
    }

    public void handle( String message, Throwable t, Object source ) {
        // Example: message "Save failed" and a source of class a.Foo give "Save failed [ a.Foo ]".
        // If both are null, the log text is empty.
        String msg = "";
        if (message != null) {
            msg += message;
        }
        if (source != null) {
            msg += String.format( " [ %s ]", source.getClass().getName() );
        }
        if( t instanceof RuntimeException ) {
            logger.warn(msg, t);
        } else {
            logger.error(msg, t);
        }
        if( t instanceof RestClientException ) {
            // Consumed exceptions are not shown to the user
            if (!((RestClientException) t).isConsumed()) {
                // runLater lets handle be called from any thread, because the dialog is built and
                // shown on the JavaFX application thread.
                Platform.runLater(() -> {
                    ExceptionDialog dlg = new ExceptionDialog( t );
                    // Only the pane is reused, as the content of the dialog opened by showDialog,
                    // so its own buttons are removed.
                    dlg.getDialogPane()
                            .getButtonTypes().clear();
                    commands.showDialog( Object.class )
                            .withHeight(300).withWidth(600)
                            .withContent( dlg.getDialogPane() ).execute();
                });
            }
        } else {
            Platform.runLater(() -> {
                ExceptionDialog dlg = new ExceptionDialog( t );
                dlg.getDialogPane()
                        .getButtonTypes().clear();
                commands.showDialog( Object.class )
                        .withHeight(300).withWidth(600)
                        .withContent( dlg.getDialogPane() ).execute();
            });
        }
    }
}

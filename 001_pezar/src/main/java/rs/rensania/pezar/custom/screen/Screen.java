/*
 * Screen stacks SubScreen children on a LockablePane and takes its commands from Guava EventBus
 * subscriber methods, plus the public showDialog and displayContent. Content is wrapped in a
 * SubScreen by the SubScreenFactory, and toFront then passes it to the inherited addNodeOnTop.
 * Content shown as a singleton is cached in the panes map so that the same wrapper is reused. Lock
 * and unlock build their messages through the injected LocaleContext.
 */
package rs.rensania.pezar.custom.screen;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.util.Callback;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.commands.ClearScreen;
import rs.rensania.pezar.commands.DisplayContent;
import rs.rensania.pezar.commands.LockUI;
import rs.rensania.pezar.commands.PopContent;
import rs.rensania.pezar.commands.RemoveView;
import rs.rensania.pezar.commands.ShowAlert;
import rs.rensania.pezar.commands.ShowDialog;
import rs.rensania.pezar.commands.UnlockUI;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.factory.SubScreenFactory;

/**
 * Custom Screen class. This class can display {@link SubScreen}s on top of one another.
 *
 */
public class Screen extends LockablePane {
    /**
     * Spring fills this field after construction, so lock, unlock and showAlert must not run
     * before injection, or this is still null.
     */
    @Autowired
    private LocaleContext localeContext;
    private SubScreenFactory subScreenFactory;
    /**
     * Cache of singleton wrappers, keyed by the hex form of the content's hashCode; a hashCode of
     * 255 gives the key "ff". Non-singleton wrappers are never stored here.
     */
    private Map<String,SubScreen> panes = new HashMap<String, SubScreen>();

    public Screen(SubScreenFactory subScreenFactory, AcceleratorService acceleratorService, FocusService focusService) {
        super(acceleratorService, focusService);
        this.subScreenFactory = subScreenFactory;
    }

    @Subscribe
    private void removeView(RemoveView command) {
        SubScreen subScreen = null;
        for (Node node : getChildren()) {
            SubScreen temp = (SubScreen) node;
            if (temp.getCenter() == command.getView())
                subScreen = temp;
        }
        if (subScreen != null){
            removeNode(subScreen);
        }
    }

    /**
     * Wraps the dialog's pane as not closable and replaces its style classes with "glass-pane"
     * alone. It is shown with no deactivate callback, and onOpened runs only after the pane has
     * been added.
     */
    public <T> void showDialog(ShowDialog<T> command) {
        DialogPane dialogPane = command.getDialog().getDialogPane();
        SubScreen subScreen = subScreenFactory.createSubScreen(dialogPane,false,false);
        subScreen.getStyleClass().clear();
        subScreen.getStyleClass().add("glass-pane");
        toFront(subScreen,null);
        if (command.getOnOpened()!=null)
            command.getOnOpened().accept(command.getDialog());
    }
    public void displayContent(DisplayContent command) {
        // Commands aimed at any other target container are ignored here.
        if (command.getTarget() == DisplayContent.TargetContainer.Screen)
            displayContent(command.getContent(), command.isSingletonContent(), command.isClosable(), command.getCallback());
    }
    @Subscribe
    void popContent(PopContent command) {
        popNode();
    }
    @Subscribe
    private void lock(LockUI command) {
        if (command.getMessage() != null) {
            String message = command.getMessage();
            // A message that starts with "%" is a locale key: "%msg.saving" is looked up as
            // "msg.saving" with the command's arguments. The result then gets ". " and the
            // localized please-wait text appended. A null message leaves the current text
            // unchanged.
            if (message.startsWith("%"))
                message = localeContext.getMessage(message.substring(1,message.length()),command.getMessageArgs());
            setMessage(message + ". " + localeContext.getMessage("msg.please-wait", new Object[]{}));
        }
        lock();
    }
    @Subscribe
    private void unlock(UnlockUI command) {
        // Resets the text to the bare please-wait message, so a later lock with no message shows
        // only that.
        setMessage(localeContext.getMessage("msg.please-wait", new Object[]{}));
        unlock();
    }
    @Subscribe
    private void clearScreen(ClearScreen command) {
        // Replacing the map drops every cached singleton wrapper, so the next singleton display
        // builds a new one.
        panes = new HashMap<String, SubScreen>();
        this.getChildren().clear();
    }

    @Subscribe
    private void showAlert(ShowAlert command) {
        // showAndWait blocks until the alert closes. onConfirmed runs, with a null event, only
        // when the chosen button is OK; any other button or an empty result does nothing.
        command.getAlert(this, localeContext)
                .showAndWait()
                .ifPresent(buttonType -> {
                    if (command.getOnConfirmed() != null && buttonType == ButtonType.OK)
                        command.getOnConfirmed().handle(null);
                });
    }

    private void displayContent(Node content, boolean singleton, boolean closable, Callback<Void, Void> callback) {
        // The cached wrapper is built once, on first display, so the closable flag of later calls
        // for the same node has no effect. The callback is still applied on every call.
        if (singleton){
            if (panes.get(Integer.toHexString(content.hashCode())) == null){
                panes.put(Integer.toHexString(content.hashCode()), subScreenFactory.createSubScreen(content,false,closable));
            }
            toFront(panes.get(Integer.toHexString(content.hashCode())),callback);
        }else {
            SubScreen pane = subScreenFactory.createSubScreen(content, true,closable);
            toFront(pane,callback);
        }
    }

    private void toFront(SubScreen pane, Callback<Void, Void> callback) {
        // setOnDeactivate overwrites any earlier handler. Passing a null callback leaves whatever
        // handler a cached singleton pane already had.
        if (callback != null){
            pane.setOnDeactivate(new EventHandler<Event>() {
                @Override
                public void handle(Event event) {
                    if (callback != null)
                        callback.call(null);
                }
            });
        }
        addNodeOnTop(pane);
    }
}

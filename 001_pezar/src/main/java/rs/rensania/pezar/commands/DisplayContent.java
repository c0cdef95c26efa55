/*
 * Command describing a node to show, where to show it, and whether it is a singleton, closable and
 * has a callback. Callers build it with chained setters. execute runs the base step and then hands
 * the whole command to the injected Screen, which reads it back through the getters. By default
 * content goes to the Screen container, is closable and is not a singleton.
 */
package rs.rensania.pezar.commands;

import javafx.scene.Node;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.pezar.custom.screen.Screen;

public class DisplayContent extends UICommand {

    /**
     * Filled by Spring injection. execute calls it, so a plainly constructed instance that was not
     * autowired cannot be executed.
     */
    @Autowired
    private Screen screen;

    public static final String NAME = "display-content";

    public enum TargetContainer {
        Screen,
        Workarea
    }

    private Node content;
    private TargetContainer target = TargetContainer.Screen;
    private boolean singleton = false;
    private boolean closable = true;
    /**
     * Optional. OpenBrowser passes one that forwards to its close consumer and returns null.
     */
    private Callback<Void, Void> callback;


    DisplayContent() {
    }

    public DisplayContent content(Node content) {
        this.content = content;
        return this;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Accepts null, but validate then rejects the command.
     */
    public DisplayContent in(TargetContainer target) {
        this.target = target;
        return this;
    }

    /**
     * Once set there is no method to clear singleton again.
     */
    public DisplayContent asSingleton() {
        this.singleton = true;
        return this;
    }

    public DisplayContent closable(boolean closable) {
        this.closable = closable;
        return this;
    }

    public DisplayContent withCallback(Callback<Void, Void> callback) {
        this.callback = callback;
        return this;
    }

    public Node getContent() {
        return content;
    }

    public TargetContainer getTarget() {
        return target;
    }

    public boolean isSingletonContent() {
        return singleton;
    }

    public boolean isClosable() {
        return closable;
    }

    public Callback<Void, Void> getCallback() {
        return callback;
    }

    @Override
    void validate() {
        String messages = "";
        if (this.content == null) {
            messages += "Content can't be null. ";
        }
        if (this.target == null) {
            messages += "Target container can't be null. ";
        }
        if (!StringUtils.isEmpty(messages)) {
            throw new IllegalArgumentException(messages);
        }
    }

    @Override
    public void execute() {
        // The base step runs first, and only then is the command passed to the screen.
        super.execute(false);
        screen.displayContent(this);
    }

    @Override
    public String toString() {
        // Calls target.name(), so this needs a non-null target.
        return new StringBuilder(super.toString())
                .append(String.format("[ %s, target container: %s ]", content, target.name()))
                .toString();
    }
}

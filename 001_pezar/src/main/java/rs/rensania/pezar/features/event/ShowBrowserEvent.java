/*
 * Event of type SHOW_BROWSER that carries the control of type T that asked for the browser. The
 * triggering event is kept by UIEvent, and no source node is passed to the base event.
 */
package rs.rensania.pezar.features.event;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;

public class ShowBrowserEvent<T extends Node> extends UIEvent {
    private static final long serialVersionUID = 1L;

    public static final EventType<Event> EVENT_TYPE = new EventType<>("SHOW_BROWSER");

    private T sourceControl;

    public ShowBrowserEvent(Event origin, T sourceControl) {
        super(EVENT_TYPE, origin);
        this.sourceControl = sourceControl;
    }

    public T getSourceControl() {
        return sourceControl;
    }

}

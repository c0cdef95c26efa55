/*
 * JavaFX event base that keeps the event which caused it, readable through getOrigin, so handlers
 * can still inspect the original input. The target is always passed as null, and the source node
 * is optional.
 */
package rs.rensania.pezar.features.event;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;

public class UIEvent extends Event {
    private static final long serialVersionUID = 1L;
    private Event origin;

    public UIEvent(EventType<? extends Event> eventType, Event origin, Node source) {
        super(source, null, eventType);
        this.origin = origin;
    }

    public UIEvent(EventType<? extends Event> eventType, Event origin) {
        this(eventType, origin, null);
    }

    public Event getOrigin() {
        return origin;
    }
}

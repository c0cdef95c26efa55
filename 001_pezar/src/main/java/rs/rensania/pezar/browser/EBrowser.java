/*
 * Contract for a browser controller that accepts a commit handler, exposes the committed entity
 * and is told when it has been opened.
 */
package rs.rensania.pezar.browser;

import javafx.event.Event;
import javafx.event.EventHandler;

import rs.rensania.pezar.beans.AbstractEntity;

public interface EBrowser {
    void setOnCommit(EventHandler<Event> handler);

    AbstractEntity getCommittedResource();

    void onOpened();
}

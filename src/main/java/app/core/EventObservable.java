/*
 * Process-wide singleton subclass of java.util.Observable, reached through getInstance().
 */
package app.core;

import java.util.Observable;

/**
 * App-wide IM event channel that ChatPresenter observes; nothing publishes on it.
 */
public class EventObservable extends Observable {
    private static final EventObservable instance = new EventObservable();

    public static EventObservable getInstance() {
        return instance;
    }
}

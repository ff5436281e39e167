package com.app.core;

import java.util.Observable;
import java.util.Observer;

/**
 * Bridges java.util.Observer to onChange for a ValueObservable.
 */
public abstract class ChangeObserver implements java.util.Observer {

    /**
     * The observable object will be sent as first argument here, and anything (of set) will be sent as second.
     *
     * @param observable
     * @param anything
     */
    public abstract void onChange(ValueObservable observable, Object... anything);

    @Override
    public final void update(Observable observable, Object o) {
        // The data varargs arrive here as one Object[], which is passed on as the items.
        onChange((ValueObservable) observable, (Object[]) o);
    }
}

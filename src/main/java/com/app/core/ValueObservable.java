package com.app.core;

/**
 * An observable with single value.
 */
public interface ValueObservable {

    /**
     * Gets the value set to this observable.
     *
     * @return Value of the observable.
     */
    Object getValue();

    /**
     * Add given Observer to the list of observer.
     * This observer will be notified on sending of any signal.
     *
     * @param observer
     */
    void subscribe(ChangeObserver observer);

    /**
     * Sets a value to the observable with some optional data that will be sent to observer on notification.
     *
     * @param value
     */
    void setValue(Object value, Object... data);
}

/*
 * Holds one value and notifies subscribed ChangeObservers, passing along the setValue data
 * varargs, whenever setValue stores a value that its ChangePolicy lets through.
 */
package com.app.core;

import java.util.Observable;

final class ObservableValue extends Observable implements ValueObservable {

    private Object value;
    private final ChangePolicy policy;

    public ObservableValue(ChangePolicy policy) {
        super();
        this.policy = policy;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void subscribe(ChangeObserver observer) {
        addObserver(observer);
    }

    @Override
    public void setValue(Object value, Object... data) {
        // E.g. with current value "a", DEFAULT or USE_EQUALS ignores an equal "a" while NEVER
        // stores it and notifies; under USE_EQUALS a null current value always notifies.
        switch (policy) {
            case NEVER: break;
            case DEFAULT:
                if (this.value == value) {
                    return;
                }
                // falls through to the equality check
            case USE_EQUALS:
                if (this.value != null && this.value.equals(value)) {
                    return;
                }
        }
        this.value = value;
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(data);
    }
}

package com.app.core;

/**
 * Factory class to create an observable.
 */
public final class ObservableFactory {

    /**
     * Only the change policy decides when observers fire.
     */
    public static ValueObservable create(ChangePolicy policy) {
        return new ObservableValue(policy);
    }
}

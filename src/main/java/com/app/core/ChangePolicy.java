package com.app.core;

/**
 * Policy to take care of properly notifying/propagating value change in an observable.
 * <br />
 * Observers will be notified on the basis of policy specified.
 */
public enum  ChangePolicy {

    /**
     * Never notify observer, if the new value being set is the same object as, or equals(), the current value.
     */
    DEFAULT,

    /**
     * Never notify observer, if there equals() returns true on old and new value. e.g. for String objects.
     */
    USE_EQUALS,

    /**
     * Always notify observer regardless of value changed or not.
     */
    NEVER
}

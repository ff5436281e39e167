/*
 * Calls the subclass's onEndReached only once a list is big enough.
 */
package com.lorbefen.chatapp.base;

public abstract class OnEndReachedListener {
    private int minListSize;

    public OnEndReachedListener(int minimumItems) {
        setMinListSize(minimumItems);
    }

    public abstract void onEndReached();

    public void fire(int listSize) {
        // Inclusive: a minimum of 20 fires at size 20 but not at 19.
        if (listSize >= minListSize) {
            onEndReached();
        }
    }

    public int getMinListSize() {
        return minListSize;
    }

    public void setMinListSize(int minListSize) {
        this.minListSize = minListSize;
    }
}

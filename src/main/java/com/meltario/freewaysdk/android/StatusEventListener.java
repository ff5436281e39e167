/*
 * Relays status changes: each onChange casts the observable's value to Status and posts a
 * StatusNotifyTask to the manager's main handler, so the callback runs on that handler's thread.
 */
package com.meltario.freewaysdk.android;

import com.app.core.ChangeObserver;
import com.app.core.ValueObservable;

class StatusEventListener extends ChangeObserver {
    final EligibilityManager manager;

    StatusEventListener(EligibilityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChange(ValueObservable observable, Object... args) {
        Status status = (Status) observable.getValue();
        this.manager.mainHandler.post(new StatusNotifyTask(this, status));
    }
}

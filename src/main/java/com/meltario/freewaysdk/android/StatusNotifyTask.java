/*
 * Delivers one captured Status to the manager's statusCallback when run. The callback is read at
 * run time rather than when the task is posted, and delivery is skipped while it is null.
 */
package com.meltario.freewaysdk.android;

class StatusNotifyTask implements Runnable {
    final StatusEventListener listener;
    final Status status;

    StatusNotifyTask(StatusEventListener listener,
                            Status status) {
        this.listener = listener;
        this.status = status;
    }

    @Override
    public void run() {
        if (this.listener.manager.statusCallback != null) {
            this.listener.manager.statusCallback.onStatusChange(
                    this.status);
        }
    }
}

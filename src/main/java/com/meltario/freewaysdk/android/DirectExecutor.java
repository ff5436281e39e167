/*
 * Executor that runs each task at once on the calling thread, which lets UsageFeedStore.flush
 * upload synchronously.
 */
package com.meltario.freewaysdk.android;

import java.util.concurrent.Executor;

class DirectExecutor implements Executor {
    final UsageFeedStore store;

    DirectExecutor(UsageFeedStore store) {
        this.store = store;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}

/*
 * Handler callback that starts or stops stats collection in StatsManager according to the message
 * type, with the started flag keeping a repeated start from restarting the uploader and the native
 * service.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;
import android.os.Message;

class StatsMessageHandler implements Handler.Callback {
    final StatsManager statsManager;

    StatsMessageHandler(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    @Override
    public boolean handleMessage(Message message) {
        // message.what indexes StatsManager.messageTypes, so it must lie within that array's
        // bounds.
        switch (StatsManager.messageTypes[message.what]) {
            case START_STATS_COLLECTION:
                if (!statsManager.started) {
                    statsManager.started = true;
                    statsManager.uploader.start();

                    statsManager.startServiceNative(false);
                }

                // Stats are flushed on every start message, including one that arrives while
                // collection is already started.
                statsManager.flushStats(true);

                break;
            case STOP_STATS_COLLECTION:
                statsManager.flushStats(false);

                // Stop until requested to start again.
                statsManager.stopServiceNative();
                statsManager.started = false;

                statsManager.uploader.stop(message.arg1 == 1);

                break;
        }
        return true;
    }
}

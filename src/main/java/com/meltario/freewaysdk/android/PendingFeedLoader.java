/*
 * Restores usage feeds that UsageFeedStore persisted earlier: it reads the serialized list from
 * the private file, appends it to the store's pending list and deletes the file so the same feeds
 * are not loaded twice. It is submitted to the store's scheduler on each start.
 */
package com.meltario.freewaysdk.android;

import com.app.util.CommonUtils;
import com.meltario.freewaysdk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

class PendingFeedLoader implements Runnable {

    final UsageFeedStore store;

    PendingFeedLoader(UsageFeedStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        FileInputStream fis = null;

        try {
            File file = store.context.getFileStreamPath("pending_usage_feeds");
            // No file means nothing was persisted, so there is nothing to load.
            if (!file.exists()) {
                Logger.log(UsageFeedStore.logTag, "");
                return;
            }

            fis = store.context.openFileInput("pending_usage_feeds");

            ObjectInputStream ois = new ObjectInputStream(fis);
            List feeds = (List) ois.readObject();

            if (feeds != null) {
                store.pendingFeeds.addAll(feeds);

                file.delete();

                Logger.log(UsageFeedStore.logTag, "");
            } else {
                Logger.log(UsageFeedStore.logTag, "");
            }
        } catch (Exception e) {
            // A read or cast failure is logged and leaves the file in place for the next start.
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fis);
        }
    }
}

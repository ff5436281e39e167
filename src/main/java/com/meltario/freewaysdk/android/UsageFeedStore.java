/*
 * Buffers usage feeds in memory and uploads them periodically. start restores feeds persisted
 * earlier and schedules StatsUploadTask at the configured interval, addFeeds appends under lock,
 * and stop cancels the schedule and can flush. flush runs one upload on the calling thread, then
 * writes whatever is still pending to a private file and clears the list, and PendingFeedLoader
 * reads that file back on the next start.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;

import com.app.util.CommonUtils;
import com.meltario.freewaysdk.android.base.ConfigProvider;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.ResponseMapper;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UsageFeedStore {

    static final String logTag = ResponseMapper.decode("");

    final Context context;

    final StatsManager statsManager;

    private ScheduledExecutorService scheduler;

    private ScheduledFuture flushFuture;

    private int flushInterval;

    /**
     * Copy-on-write, so an upload iterating the list is not disturbed by feeds added meanwhile.
     */
    final List pendingFeeds = new CopyOnWriteArrayList();

    private LinkedHashMap feedMap = new LinkedHashMap();

    private DirectExecutor syncExecutor;

    final Object lock = new Object();

    private final Runnable loadTask = new PendingFeedLoader(this);

    public UsageFeedStore(Context context, StatsManager statsManager) {
        this.statsManager = statsManager;

        this.context = context;

        this.scheduler = Executors.newScheduledThreadPool(1);

        this.syncExecutor = new DirectExecutor(this);
    }

    private void persistPendingFeeds() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = context.openFileOutput("pending_usage_feeds", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // Writing and clearing under one lock keeps feeds added in between from being cleared
            // without being written.
            synchronized (lock) {
                oos.writeObject(pendingFeeds);
                pendingFeeds.clear();
            }
            Logger.log(logTag, "");
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            CommonUtils.closeQuietly(fos);
            CommonUtils.closeQuietly(oos);
        }
    }

    public void start() {
        flushInterval = ConfigProvider.getStatsUploadInterval();

        // stop shuts the scheduler down and nulls it, so start builds a fresh one to allow a
        // restart.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        if (flushFuture != null) {
            flushFuture.cancel(true);
            flushFuture = null;
        }

        // On the one-thread pool the load runs first; with an interval of 300 the first upload
        // comes at 300 s, after restored feeds are back in the list.
        scheduler.submit(loadTask);

        flushFuture = scheduler.scheduleAtFixedRate(new StatsUploadTask(this), flushInterval, flushInterval, TimeUnit.SECONDS);
    }

    public void addFeeds(List feeds) {
        synchronized (lock) {
            pendingFeeds.addAll(feeds);
        }
    }

    public void stop(boolean flushPending) {
        if (flushFuture != null) {
            flushFuture.cancel(true);
        }

        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }

        // Flushing after shutdown still works because flush runs on the caller's thread rather
        // than the scheduler.
        if (flushPending) {
            flush();
        }
    }

    public void flush() {
        syncExecutor.execute(new StatsUploadTask(this));
        persistPendingFeeds();
    }
}

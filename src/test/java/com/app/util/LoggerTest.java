/*
 * Checks the file logger under Robolectric. With external storage mounted, an entry logged after
 * init is written by the logger's handler to logs/logs.txt in the app's external files directory.
 * A logger that has no storage, or whose write fails, must not crash and must not queue the write
 * again. Posting a latch to the same handler after logging acts as a barrier: when the latch
 * counts down, the earlier write has been handled.
 */
package com.app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.app.context.ApplicationContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file log: entries reach logs/logs.txt through the writer thread, and its failures stay quiet. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private File logFile;

    @Before
    public void setUp() {
        ApplicationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Mounted by default so the log directory can be created; failuresDoNotCrashOrLoop removes
        // storage and then mounts it again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logFile = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs/logs.txt");
    }

    @Test
    public void entriesReachTheLogFile() throws Exception {
        Logger logger = new Logger();
        logger.init();
        Logger.logInfo("Tag", "hello");
        final CountDownLatch written = new CountDownLatch(1);
        logger.handler.post(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));
        assertTrue(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).contains("Tag : hello"));
    }

    @Test
    public void failuresDoNotCrashOrLoop() {
        // A logger without storage has no writer thread; replacing it must not crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new Logger().init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger logger = new Logger();
        logger.init();

        // A write that fails is not queued again.
        assertTrue(logFile.delete() && logFile.mkdir());
        // Moving the handler onto the main looper lets the test step through it with the
        // Robolectric shadow instead of a writer thread.
        logger.handler = new Handler(Looper.getMainLooper(), new LogHandlerCallback(logger));
        // Drains anything already queued, so the next task run is the failing write.
        shadowOf(Looper.getMainLooper()).idle();
        Logger.logInfo("Tag", "lost");
        // Runs only the failing write; an idle looper afterwards shows the write was not posted
        // again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}

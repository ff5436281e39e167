/*
 * Logs to logcat by level and appends messages to a file on external storage from a background
 * HandlerThread. Static log methods post each LogEntry as message 100 to the current instance's
 * handler, where LogHandlerCallback writes it through writeEntry. init makes a Logger current,
 * prepares its file and thread, and schedules the previous one to end; message 101 then writes a
 * closing line, closes the streams and quits the thread, unless a later entry cancels it.
 */
package com.app.util;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.app.context.ApplicationContextHolder;
import com.app.core.Component;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger implements Component {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Shared by all loggers; the order SILENT, DEFAULT, VERBOSE drives the compareTo checks, so >=
     * DEFAULT means DEFAULT or VERBOSE.
     */
    private static LogLevel level = LogLevel.VERBOSE;
    /**
     * Current logger receiving queued entries; replaced on each init.
     */
    private static Logger instance;

    Handler handler;

    private HandlerThread handlerThread;

    volatile boolean running;
    private boolean enabled = true;

    private OutputStreamWriter writer;
    private FileOutputStream outputStream;

    private File logFile;

    private String formatTimestamp(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Opens the file for appending on first use or after a failure and flushes each line, e.g.
     * "TimeStamp: <time> : tag : message"; with no log file the entry is dropped.
     */
    void writeEntry(LogEntry entry) {
        if (logFile != null) {
            String msg = entry.message;
            long time = entry.timestamp;
            String logLine = "TimeStamp: " + formatTimestamp(time) + " : " + msg + "\n";
            try {
                if (outputStream == null) {
                    outputStream = new FileOutputStream(logFile, true);
                }
                if (writer == null) {
                    writer = new OutputStreamWriter(outputStream);
                }
                writer.append(logLine);
                writer.flush();
            } catch (Exception e) {
                // Closing the streams makes the next entry try to reopen the file; the error goes
                // to the console only, since queueing it would fail again.
                closeStreams();
                e.printStackTrace();
            }
        }
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    private static void enqueue(String message, long timeStamp) {
        // Skips when there is no current logger, logging is disabled or no file exists.
        if (canLog()) {
            instance.handler.obtainMessage(100, new LogEntry(message, timeStamp)).sendToTarget();
        }
    }

    /**
     * Logcat only at VERBOSE, but queued for the file at every level, SILENT included.
     */
    public static void logInfo(final String tag, String msg) {
        if (level.compareTo(LogLevel.VERBOSE) >= 0)
            Log.i(tag, buildCallerInfo().append(':').append(msg).toString());
        enqueue(tag + " : " + msg,  System.currentTimeMillis());
    }

    /**
     * Null throwables are ignored; only the message, not the trace, reaches the file.
     */
    public static void logThrowable(Throwable throwable) {
        if (level.compareTo(LogLevel.DEFAULT) >= 0) {
            if (throwable != null) {
                throwable.printStackTrace();
                enqueue(throwable.getMessage(),  System.currentTimeMillis());
            }
        }
    }

    public static void logError(final String tag, String msg) {
        if (level.compareTo(LogLevel.DEFAULT) >= 0)
            Log.e(tag, buildCallerInfo().append(':').append(msg).toString());
        enqueue(tag + " : " + msg,  System.currentTimeMillis());
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Without mounted storage or an external files directory, logFile becomes null and no writer
     * thread starts, so enqueue drops everything.
     */
    private void prepareLogFile() {
        if (!isExternalStorageMounted()) {
            logFile = null;
        } else {
            File storage = ApplicationContextHolder.getContext().getExternalFilesDir(null);
            if (storage == null) {
                logFile = null;
                return;
            }
            File dir = new File(storage, "logs");
            dir.mkdirs();
            File logFile = new File(dir, "logs.txt");
            try {
                // On failure logFile keeps its previous value, but the thread and scan still
                // start.
                logFile.createNewFile();
                this.logFile = logFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            startWriterThread();
            // notify media scanner to scan the log directory and file so that these can
            // be visible if user, wish to, via mobile, want to see them.
            MediaScannerConnection.scanFile(ApplicationContextHolder.getContext(), new String[] {
                    dir.getAbsolutePath(),
                    logFile.getAbsolutePath()
            }, null, null);
        }
    }

    private void startWriterThread() {
        handlerThread = new HandlerThread("log-file-writer-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new LogHandlerCallback(this));
        running = true;
    }

    /**
     * Nulls both fields even if closing fails, so the next writeEntry reopens the file.
     */
    synchronized final void closeStreams() {
        if (writer != null) {
            CommonUtils.closeQuietly(writer);
        }
        writer = null;
        if (outputStream != null) {
            CommonUtils.closeQuietly(outputStream);
        }
        outputStream = null;
    }

    private static boolean canLog() {
        return instance != null && instance.enabled && instance.logFile != null;
    }

    /**
     * At VERBOSE, renders a fixed stack frame as filename:line:method, e.g. method bar in Foo.java
     * gives Foo:<line>:bar; otherwise returns an empty builder.
     */
    private static StringBuilder buildCallerInfo() {
        StringBuilder logBuffer = new StringBuilder();
        if (level == LogLevel.VERBOSE) {
            // get stack trace, array of StackTrace element
            StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
            if (trace != null) {
                String filename = trace.getFileName();
                if (!TextUtils.isEmpty(filename) && filename.contains(".java")) {
                    // split takes a regex, so the dot matches any character.
                    String arr[] = filename.split(".java");
                    if (arr != null && arr.length > 0) {
                        filename = arr[0];
                    }
                }
                String method = trace.getMethodName();
                int line = trace.getLineNumber();
                logBuffer.append(filename).append(':')
                        .append(line).append(':').append(method);
            }
        }
        return logBuffer;
    }

    /**
     * Delay is 300000 ms, five minutes; handling any entry before then cancels it.
     */
    public void scheduleEnd() {
        if (instance != null && instance.handler != null)
            instance.handler.sendEmptyMessageDelayed(101, 300000);
    }

    @Override
    public void init() {
        // The old logger is still current here, so scheduleEnd reaches its handler before the
        // swap.
        if (instance != null && instance != this) {
            instance.scheduleEnd();
        }
        instance = this;
        if (enabled) {
            prepareLogFile();
        }
    }
}

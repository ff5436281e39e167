package com.app.util;

import android.os.Handler;
import android.os.Message;

/*
 * Handler callback that performs log disk writes asynchronously
 */
class LogHandlerCallback implements Handler.Callback {

    /**
     * Processes the queued messages for its Logger on the writer thread.
     */
    final Logger logger;

    LogHandlerCallback(Logger eventLogger) {
        logger = eventLogger;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Any new entry cancels the pending idle shutdown, which restarts the idle
                // countdown.
                logger.handler.removeMessages(101);
                LogEntry logEntry = (LogEntry) msg.obj;
                logger.writeEntry(logEntry);
                break;
            // Idle timeout: writes a closing marker, releases the file and stops the looper.
            case 101:
                // sent in case of we remain idle for certain time
                logger.writeEntry(new LogEntry("******* Logging Session Ends *******", System.currentTimeMillis()));
                logger.closeStreams();
                logger.running = false;
                // After quit, later messages to this handler are dropped.
                logger.handler.getLooper().quit();
        }
        return false;
    }
}

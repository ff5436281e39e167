package com.app.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bootstrap for the networking framework. Accept a variety of requests and
 * execute them with retries.
 */
public class RequestManager {
    /**
     * Fixed at four worker threads for every instance.
     */
    private static int poolSize = 4;

    /**
     * Thread pool
     */
    private ExecutorService executor;

    /**
     * Constructor
     */
    public RequestManager() {
        executor = Executors.newFixedThreadPool(poolSize);
    }

    private Event doExecute(HttpRequest req) {
        // A new RetryingExecutor per request; the executor lookup repeats each time.
        return new RetryingExecutor().executeWithRetry(req, false);
    }

    /**
     * Execute a request.
     *
     * @param request the request message with the various network information
     *                such as the url, method and proxy.
     */
    public Event execute(HttpRequest request) {
        // Runs synchronously on the calling thread; the thread pool is not used.
        return doExecute (request);
    }
}

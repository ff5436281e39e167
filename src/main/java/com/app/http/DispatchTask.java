/*
 * Wraps one event with its handler so ResponseHandler.deliver can post the dispatch call to an
 * Android Handler.
 */
package com.app.http;

class DispatchTask implements Runnable {
    final ResponseHandler handler;
    final Event message;

    DispatchTask(ResponseHandler handler, Event message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        handler.dispatch(message);
    }
}

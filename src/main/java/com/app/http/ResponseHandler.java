package com.app.http;

import android.os.Handler;

import com.app.http.parser.Response;

/**
 * Defines a number of callback responses used in communication with servers.
 */
public abstract class ResponseHandler {

    /**
     * Message handler
     */
    private Handler handler;

    /**
     * Event when a retry request should be issued
     *
     * @return true if a retry should be issued otherwise false.
     */
    protected abstract boolean shouldRetry();

    /**
     * Event when a response has been received successfully
     *
     * @param status   the HTTP status code
     * @param response the content response
     */
    protected abstract void onSuccess(int status, Response response);

    /**
     * Event when a request has failed
     *
     * @param status the HTTP status code
     * @param type   the reason for the failure
     * @param body   the content response body
     * @return true if the failure is handled otherwise false
     */
    protected abstract boolean onFailure(int status, ErrorType type, Response body);

    /**
     * Event when a failure occured due to an error
     *
     * @param status the HTTP status code
     * @param e      the exception that caused the failure
     * @return true if the error is handled otherwise false
     */
    protected abstract boolean onError(int status, Exception e);

    /**
     * Event when a progress update occurs
     */
    protected abstract void onProgress();

    /**
     * Event when a cancel signal
     */
    protected abstract void onCancel();

    /**
     * Event when a retry signal
     *
     * @param retriesLeft the number of retries left
     */
    protected abstract void onRetry(int retriesLeft);

    /**
     * Runs the callback matching the event type; the return values of onFailure and onError are
     * ignored here.
     */
    final void dispatch(Event message) {
        if (message == null) {
            return;
        }
        switch (message.type) {
            case SUCCESS:
                onSuccess(message.status, message.response);
                break;
            case FAIL:
                // FAIL events are expected to carry an ErrorType in data, ERROR events an
                // Exception.
                onFailure(message.status, (ErrorType) message.data, message.response);
                break;
            case PROGRESS:
                onProgress();
                break;
            case CANCEL:
                onCancel();
                break;
            case RETRY:
                // For RETRY the status field carries the retries left, not an HTTP code.
                onRetry(message.status);
                break;
            case ERROR:
                onError(message.status, (Exception) message.data);
                break;
            default:
                break;
        }
    }

    /**
     * With a handler the callback runs later on the handler's thread; without one it runs
     * synchronously on the caller's thread.
     */
    final void deliver (Event message) {
        if (handler != null) {
            handler.post(new DispatchTask(this, message));
        } else {
            dispatch(message);
        }
    }
}

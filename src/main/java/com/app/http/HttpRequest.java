package com.app.http;

import java.util.List;

import com.app.http.parser.ResponseSource;

/**
 * An HTTP request executed by the RequestManager.
 */
public abstract class HttpRequest {
    private final String url;
    private final List params;
    private final ResponseSource responseReader;
    private final ResponseHandler callback;
    private String body;
    private HttpMethod method = HttpMethod.GET;
    private String contentType;
    private boolean aborted = false;
    /**
     * hasRetriesLeft accepts zero, so up to four attempts pass tryRetry: 3, 2, 1, 0.
     */
    private int retriesLeft = 3;
    private ProxyConfig proxy;
    private boolean protectSocket = false;

    public HttpRequest(HttpMethod method, String url, ResponseHandler callback,
        List params, ResponseSource responseReader) {
        this.method = method;
        this.url = url;
        this.callback = callback;
        this.params = params;
        this.responseReader = responseReader;
        // Form encoding is the default until setContentType changes it.
        contentType = "application/x-www-form-urlencoded";
    }

    private boolean hasRetriesLeft() {
        return retriesLeft >= 0;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Called with the request's builder before the request text is built and sent
     */
    protected abstract void prepareRequest(RequestBuilder request);

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(ContentType type) {
        // Other values leave the current content type untouched.
        switch (type) {
            case JSON:
                this.contentType = "application/json";
                break;
            case WEBFORM:
                this.contentType = "application/x-www-form-urlencoded";
                break;

            default:
                break;
        }
    }

    /**
     * Get the url to execute the request on
     *
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    public ProxyConfig getProxy() {
        return this.proxy;
    }

    public boolean hasProxy() {
        return this.proxy != null;
    }

    public String getBody() {
        return this.body;
    }

    public String getContentType() {
        return contentType;
    }

    List getParams() {
        return this.params;
    }

    ResponseSource getResponseReader() {
        return this.responseReader;
    }

    /**
     * Should this request be retried.
     *
     * @return true if this request should be retried. Otherwise false
     */
    boolean tryRetry() {
        boolean canRetry = false;
        // Every accepted attempt, the first included, consumes one retry.
        if (!aborted && hasRetriesLeft()) {
            retriesLeft--;
            if (callback != null) {
                canRetry = callback.shouldRetry();
            } else {
                // With no callback, retrying is allowed whenever retries remain.
                canRetry = true;
            }
        }
        return canRetry;
    }

    /**
     * Notify caller that it should retry.
     */
    void notifyRetry() {
        if (callback != null) {
            // Reports the count already decremented by tryRetry.
            callback.deliver(new Event(EventType.RETRY, retriesLeft, null, null));
        }
    }

    /**
     * Should the socket of this request be protected from the VPN tunnel
     *
     * @return true if the socket should be protected
     */
    protected boolean isProtected() {
        return protectSocket;
    }
}

// Stand-in for the analytics SDK's PyzeRestAPIResponse (missing from the tree copy): the outcome of one upload.
package com.valravik.android.service;

import java.io.IOException;

public class PyzeRestAPIResponse {

    private final boolean failed;
    private final int statusCode;

    /**
     * A request that was not sent but is taken as done, e.g. because it was kept on disk.
     */
    public PyzeRestAPIResponse(boolean acceptedAsSuccess) {
        failed = !acceptedAsSuccess;
        statusCode = 0;
    }

    /**
     * A server answer: any 2xx status counts as success.
     */
    public PyzeRestAPIResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        failed = statusCode < 200 || statusCode > 299;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static PyzeException getConnectionFailedException(IOException e) {
        PyzeException exception = new PyzeException(3000, "Connection to the Pyze servers failed: " + e.getMessage());
        exception.initCause(e);
        return exception;
    }
}

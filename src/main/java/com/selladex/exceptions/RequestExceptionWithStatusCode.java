package com.selladex.exceptions;

/**
 * Unchecked, like UnauthorizedServiceException, so ApiClientErrorHandler can throw it from
 * handleError; carries the HTTP status code of the failed request.
 */
public class RequestExceptionWithStatusCode extends RuntimeException {
    /**
     * Fixed at construction, e.g. 401 when the failed request was unauthorized.
     */
    private final int statusCode;

    public RequestExceptionWithStatusCode(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

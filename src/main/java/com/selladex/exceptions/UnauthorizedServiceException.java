/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.selladex.exceptions;

public class UnauthorizedServiceException extends RuntimeException {
    public UnauthorizedServiceException(String message){
        super(message);
    }
}

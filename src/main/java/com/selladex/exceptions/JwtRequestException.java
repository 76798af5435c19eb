/*
 * Checked exception, an IOException subtype, that carries only a message string.
 */
package com.selladex.exceptions;

import java.io.IOException;

public class JwtRequestException extends IOException {
    public JwtRequestException(String message){
        super(message);
    }
}

package com.selladex.util.func_utils;

import java.util.Date;

/**
 * Gives RsJwt the current time for its token expiry checks.
 */
public class NewDateUtil {

    public static NewDateUtil init() {
        return new NewDateUtil();
    }

    /**
     * newDate is an instance method, so a subclass can return a fixed time.
     */
    public Date newDate() {
        return new Date();
    }
}

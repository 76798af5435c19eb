package com.selladex.util.func_utils;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Makes the device secret that PropertiesService stores with the token; each call gives a new one.
 */
public class SecretGenerator {
    /**
     * 32 bytes give 43 URL-safe Base64 characters without padding, since 32 × 8 / 6 = 42.7,
     * rounded up.
     */
    private static final int SECRET_LENGTH_IN_BYTES = 32;

    /**
     * One SecureRandom per generator, reused by every call.
     */
    private final SecureRandom random = new SecureRandom();

    public static SecretGenerator init() {
        return new SecretGenerator();
    }

    public String generateSecret() {
        byte[] bytes = new byte[SECRET_LENGTH_IN_BYTES];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}

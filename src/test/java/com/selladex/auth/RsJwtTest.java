/*
 * Checks RsJwt's expiry rules against real clock times: a token counts as expired once it is
 * within ten seconds of its exp claim, and clearing the shared JWT makes the access token both
 * expired and absent.
 */
package com.selladex.auth;

import com.selladex.cirrus.auth.client.model.AuthResultTO;
import com.selladex.jobs.StandInTest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RsJwtTest extends StandInTest {
    private final RsJwt rsJwt = RsJwt.getInstance();

    @Test
    void tokensCountAsExpiredTenSecondsBeforeTheirExpiryAndWhenCleared() {
        long now = System.currentTimeMillis();
        // Access expires in 60 s, outside the margin, and refresh in 5 s, inside it, so only the
        // refresh token counts as expired.
        rsJwt.setJwt(result(now + 60_000L, now + 5_000L));
        assertFalse(rsJwt.isAccessTokenExpired());
        assertTrue(rsJwt.isRefreshTokenExpired());
        // The stored access token comes back with a Bearer prefix, and the user comes from the
        // username claim.
        assertEquals("Bearer access", rsJwt.getJwtAccessToken());
        assertEquals("someone@example.com", RsJwt.getUser());

        // With 9 s left, under the ten-second margin, the access token already counts as expired.
        rsJwt.setJwt(result(now + 9_000L, now + 60_000L));
        assertTrue(rsJwt.isAccessTokenExpired());
        assertFalse(rsJwt.isRefreshTokenExpired());

        RsJwt.clearJwt();
        assertTrue(rsJwt.isAccessTokenExpired());
        assertNull(rsJwt.getJwtAccessToken());
    }

    /**
     * Builds a login result whose exp values are epoch milliseconds, as System.currentTimeMillis
     * gives them.
     */
    private static AuthResultTO result(long accessExp, long refreshExp) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("iat", System.currentTimeMillis());
        claims.put("exp", accessExp);
        claims.put("username", "someone@example.com");
        Map<String, Object> refresh = new HashMap<>();
        refresh.put("id", UUID.randomUUID().toString());
        refresh.put("iat", System.currentTimeMillis());
        refresh.put("exp", refreshExp);
        return new AuthResultTO().accessToken("access").claims(claims).refreshTokenInfo(refresh);
    }
}

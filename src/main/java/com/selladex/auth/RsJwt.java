/*
 * Holds the current authentication result in one shared instance. setJwt unpacks the issued-at and
 * expiry times, the refresh token id and the user name from the claim maps, and the expiry checks
 * compare those times with the current date. The access token getter, setJwt and both expiry
 * checks are synchronized on the instance, so none of them sees a half-applied update.
 */
package com.selladex.auth;

import com.selladex.cirrus.auth.client.model.AuthResultTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.util.func_utils.NewDateUtil;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class RsJwt {
    private static final SelladexLogger log = SelladexLogManager.getLogger(RsJwt.class);
    private static RsJwt instance = new RsJwt();
    private AuthResultTO authResultTO;
    private Long refreshTokenIatTime;
    private Long refreshTokenExpTime;
    private UUID refreshTokenId;
    private Long accessTokenIatTime;
    private Long accessTokenExpTime;
    private String jwtAccessToken;
    private String deviceUser;
    private NewDateUtil newDateUtil;

    private RsJwt() {
        newDateUtil = NewDateUtil.init();
    }

    public static RsJwt getInstance() {
        return instance;
    }

    public synchronized String getJwtAccessToken() {
        // Adds the Bearer scheme prefix; a blank token yields null.
        return StringUtils.isBlank(jwtAccessToken) ? null : "Bearer " + jwtAccessToken;
    }

    protected UUID getRefreshTokenId() {
        return refreshTokenId;
    }

    protected synchronized void setJwt(AuthResultTO authResultTO) {
        if (authResultTO == null) {
            // Clearing leaves refreshTokenId and deviceUser untouched, so getUser still reports
            // the last user.
            refreshTokenIatTime = null;
            refreshTokenExpTime = null;
            accessTokenIatTime = null;
            accessTokenExpTime = null;
            jwtAccessToken = null;
            this.authResultTO = null;
            return;
        }
        try {
            // The maps are cast raw, so a missing or wrongly typed entry throws and is only
            // logged. Fields assigned before the failure keep their new values, and the rest keep
            // their old ones.
            refreshTokenIatTime = (Long) ((Map) authResultTO.getRefreshTokenInfo()).get("iat");
            refreshTokenExpTime = (Long) ((Map) authResultTO.getRefreshTokenInfo()).get("exp");
            accessTokenIatTime = (Long) ((Map) authResultTO.getClaims()).get("iat");
            accessTokenExpTime = (Long) ((Map) authResultTO.getClaims()).get("exp");
            // The refresh token id must be a UUID string.
            refreshTokenId = UUID.fromString((String) ((Map) authResultTO.getRefreshTokenInfo()).get("id"));
            deviceUser = (String) ((Map) authResultTO.getClaims()).get("username");
            jwtAccessToken = authResultTO.getAccessToken();
            this.authResultTO = authResultTO;
        } catch (Exception e) {
            log.error("Was unable to process jwt authentication response. Error message: " + e.getMessage());
        }
    }

    /**
     * Checks whether the access token is missing or expires within the next 10 seconds.
     *
     * @return true if there is no access token or it is (about to be) expired
     */
    public synchronized boolean isAccessTokenExpired() {
        Date now = newDateUtil.newDate();
        // The code treats exp as epoch milliseconds through new Date(long): with exp 100000 the
        // token counts as expired once now passes 90000.
        return accessTokenExpTime==null || now.after(new Date(accessTokenExpTime - 10000L));
    }

    public synchronized boolean isRefreshTokenExpired() {
        Date now = newDateUtil.newDate();
        // Uses the same 10-second margin as the access token check.
        return refreshTokenExpTime==null || now.after(new Date(refreshTokenExpTime - 10000L));
    }

    public static String getUser() {
        // Not synchronized, unlike the token accessors.
        return StringUtils.isBlank(getInstance().deviceUser) ? "Not Logged In Yet" : getInstance().deviceUser;
    }

    public static void clearJwt() {
        // Static shortcut for callers outside the package, since setJwt is protected.
        getInstance().setJwt(null);
    }
}

/*
 * Authenticates the device against the server. login sends the stored device id and secret
 * together with platform info. refreshJwt first tries the refresh token held in RsJwt and falls
 * back to a full login. register and verifyRegistration pass email sign-up requests through.
 * Credentials are only present after PropertiesService.setupProperties has run, so login depends
 * on that call having happened first.
 */
package com.selladex.auth;

import com.selladex.cirrus.auth.client.model.AuthResultTO;
import com.selladex.cirrus.auth.client.model.DeviceLoginTO;
import com.selladex.cirrus.auth.client.model.RegistrationRequestTO;
import com.selladex.connection.AuthConnection;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.service.VersionUpdateService;
import com.selladex.tray.icon.AppTrayIcon;
import com.selladex.util.DeviceInfoCollector;

public class AuthService {
    private final static SelladexLogger log = SelladexLogManager.getLogger(AuthService.class);
    /**
     * Created eagerly when the class loads, so the singletons fetched in the constructor are
     * obtained at that moment.
     */
    private static AuthService instance = new AuthService();
    private AuthConnection authConnection;
    private PropertiesService propertiesService;
    private RsJwt rsJwt;
    private DeviceInfoCollector deviceInfoCollector;
    private VersionUpdateService versionUpdateService;

    private AuthService() {
        authConnection = AuthConnection.getInstance();
        propertiesService = PropertiesService.getInstance();
        rsJwt = RsJwt.getInstance();
        deviceInfoCollector = DeviceInfoCollector.getInstance();
        versionUpdateService = VersionUpdateService.getInstance();
    }

    public static AuthService getInstance() {
        return instance;
    }

    public AuthResultTO login() throws Exception {
        // Clears any held token first, so a failed login leaves RsJwt with no access token and its
        // expiry checks report expired.
        rsJwt.setJwt(null);
        log.info("Attempting to login with device id '" + propertiesService.getToken() + "'");
        DeviceLoginTO deviceLoginTO = new DeviceLoginTO();
        deviceLoginTO.setDeviceId(propertiesService.getToken());
        deviceLoginTO.setSecret(propertiesService.getSecret());
        deviceLoginTO.setPlatformInfoTO(deviceInfoCollector.getPlatformInfo());
        // login returns the result without storing it; refreshJwt is the caller that passes it to
        // rsJwt.setJwt.
        AuthResultTO authResultTO = authConnection.login(deviceLoginTO);
        if (authResultTO != null) {
            log.info("Login attempt was successful");
            // A successful login switches the tray menu to its standard form.
            AppTrayIcon.getInstance().getMenu().setStandardMenu();
            return authResultTO;
        }
        log.error("Was unable to get jwt token from server");
        return null;
    }

    public boolean refreshJwt() throws Exception {
        log.trace("Refreshing jwt access token");
        AuthResultTO authResultTO = null;
        // Exceptions from the refresh call are logged and treated like a null result, so they fall
        // into the re-login branch and do not propagate.
        try {
            authResultTO = authConnection.refreshJwtToken(rsJwt.getJwtAccessToken(), rsJwt.getRefreshTokenId());
        } catch (Exception e) {
            log.error("Got error response on jwt refresh, Error: " + e);
        }
        if (authResultTO != null) {
            log.info("Successfully refreshed jwt access token");
            rsJwt.setJwt(authResultTO);
            return true;
        } else {
            log.info("Failed to refresh jwt access token, will try to re-login");
            // Exceptions thrown by login, unlike those from the refresh, do propagate to the
            // caller.
            authResultTO = login();
            if (authResultTO != null) {
                rsJwt.setJwt(authResultTO);
                // The version check runs only after a re-login, not after a plain token refresh.
                if (versionUpdateService.isNewVersionAvailable()) {
                    versionUpdateService.displayUpdateAvailable();
                    versionUpdateService.addDownloadUpdateButton();
                }
                return true;
            }
        }
        // Reached only when both the refresh and the re-login yield null.
        return false;
    }

    public void verifyRegistration(String verificationCode, String userEmail) throws Exception {
        authConnection.verifyRegistration(verificationCode, userEmail);
    }

    public void register(String email) throws Exception {
        RegistrationRequestTO registrationRequestTO = new RegistrationRequestTO();
        registrationRequestTO.setEmail(email);
        // The device id sent is the token that PropertiesService loaded or generated.
        registrationRequestTO.setDeviceId(propertiesService.getToken());
        authConnection.register(registrationRequestTO);
    }
}

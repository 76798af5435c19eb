/*
 * Sends the device-auth requests for registration, registration verification, login, token refresh
 * and token exchange. Each goes through the generated controller APIs cached in ConnectionUtils.
 * Those APIs share one RestTemplate, so every call passes through ApiClientInterceptor and
 * ApiClientErrorHandler. The single instance is created when the class loads.
 */
package com.selladex.connection;

import com.selladex.auth.RsJwt;
import com.selladex.cirrus.auth.client.model.AuthResultTO;
import com.selladex.cirrus.auth.client.model.DeviceLoginTO;
import com.selladex.cirrus.auth.client.model.RegistrationRequestTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.util.UUID;

public class AuthConnection {

    private SelladexLogger log = SelladexLogManager.getLogger(AuthConnection.class);

    private static AuthConnection instance = new AuthConnection();

    public static AuthConnection getInstance() {
        return instance;
    }

    /**
     * The controller APIs are fetched on every call rather than stored here, so a base URL rebuilt
     * by updateApiClientsUrl takes effect on the next request.
     */
    private ConnectionUtils connectionUtils = ConnectionUtils.getInstance();
    private RsJwt rsJwt = RsJwt.getInstance();

    public void verifyRegistration(String verificationKey, String userEmail) throws Exception {
        log.info("Sending verify registration request for user email: " + userEmail);
        connectionUtils.getRegistrationControllerApi().verifyDeviceUserUsingGET(verificationKey, userEmail);
    }

    public void register(RegistrationRequestTO registrationRequestTO) throws Exception {
        log.info("Sending registration request: " + registrationRequestTO);
        connectionUtils.getRegistrationControllerApi().registerDeviceUserV2UsingPOST(registrationRequestTO);
    }

    /**
     * Error statuses do not return here: the shared error handler throws instead, for example
     * UnauthorizedServiceException for a 401.
     */
    public AuthResultTO login(DeviceLoginTO deviceLoginTO) throws Exception {
        log.info("Sending login request");
        return connectionUtils.getLoginControllerApi().deviceLoginUsingPOST(deviceLoginTO);
    }

    public AuthResultTO refreshJwtToken(String accessToken, UUID refreshTokenId) throws Exception {
        log.info("Sending refresh jwt token request");
        return connectionUtils.getTokenControllerApi().accessTokenRefreshUsingPOST(accessToken, refreshTokenId);
    }

    public String getExchangeToken() throws Exception {
        log.info("Sending exchange token request");
        // An empty string is sent when no access token is held, so the request is still made and
        // the server decides the outcome.
        return connectionUtils.getTokenControllerApi().exchangeTokenUsingGET(
                rsJwt.getJwtAccessToken() != null ? rsJwt.getJwtAccessToken() : "");
    }


}

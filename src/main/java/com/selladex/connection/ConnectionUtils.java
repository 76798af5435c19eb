/*
 * Holds the single RestTemplate used for auth-service calls, with the custom error handler and
 * interceptor installed. It lazily creates one login, token and registration controller API on top
 * of it. Each controller API gets its own ApiClient, whose base path is fixed from the configured
 * domain when it is created. updateApiClientsUrl therefore rebuilds all three after that domain
 * changes.
 */
package com.selladex.connection;

import com.selladex.cirrus.auth.client.ApiClient;
import com.selladex.cirrus.auth.client.api.LoginControllerApi;
import com.selladex.cirrus.auth.client.api.RegistrationControllerApi;
import com.selladex.cirrus.auth.client.api.TokenControllerApi;
import com.selladex.config.ClientConfigs;

import org.springframework.web.client.RestTemplate;

public class ConnectionUtils {


    private static ConnectionUtils instance = new ConnectionUtils();

    public ConnectionUtils() {
        // restTemplate is non-null here even though its declaration comes later, because Java runs
        // instance field initializers before the constructor body.
        restTemplate.setErrorHandler(new ApiClientErrorHandler());
        restTemplate.getInterceptors().add(new ApiClientInterceptor());
    }

    public static ConnectionUtils getInstance() {
        return instance;
    }

    private RestTemplate restTemplate = new RestTemplate();

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }


    private LoginControllerApi loginControllerApi;
    private TokenControllerApi tokenControllerApi;
    private RegistrationControllerApi registrationControllerApi;

    public ApiClient getAuthApiClient() throws Exception {

        // Creates a new ApiClient on each call. All of them share the same RestTemplate, so the
        // interceptor and error handler apply to all of them.
        ApiClient authApiClient = new ApiClient(restTemplate);
        // The domain is read now and stored in the client. A later change to it is not seen until
        // the controller APIs are rebuilt.
        authApiClient.setBasePath(ClientConfigs.URL_PATHS.getCirrusApiDomain() + ClientConfigs.URL_PATHS.AUTH_SERVICE_API_URL);
        return authApiClient;
    }

    public LoginControllerApi getLoginControllerApi() throws Exception {

        // Created on first use and then reused, so the base path stays the one from the first
        // call.
        if (loginControllerApi == null) {
            loginControllerApi = new LoginControllerApi(getAuthApiClient());
        }
        return loginControllerApi;
    }

    public TokenControllerApi getTokenControllerApi() throws Exception {

        if (tokenControllerApi == null) {
            tokenControllerApi = new TokenControllerApi(getAuthApiClient());
        }
        return tokenControllerApi;
    }


    public RegistrationControllerApi getRegistrationControllerApi() throws Exception {

        if (registrationControllerApi == null) {
            registrationControllerApi = new RegistrationControllerApi(getAuthApiClient());
        }
        return registrationControllerApi;
    }

    /**
     * Replaces all three controller APIs, each with its own new ApiClient built from the current
     * domain.
     */
    public void updateApiClientsUrl() throws Exception {
        loginControllerApi = new LoginControllerApi(getAuthApiClient());
        tokenControllerApi = new TokenControllerApi(getAuthApiClient());
        registrationControllerApi = new RegistrationControllerApi(getAuthApiClient());
    }

}

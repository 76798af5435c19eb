/*
 * Fetches the list of client downloads from the admin service with one authenticated GET. The
 * caller gets one lazily created shared instance. Each call puts the current JWT access token from
 * the shared RsJwt in the Authorization header. The response JSON is bound straight into a list of
 * ClientDownloadTO.
 */
package com.selladex.connection;

import com.selladex.auth.RsJwt;
import com.selladex.config.ClientConfigs;
import com.selladex.data.ClientDownloadTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AdminServiceConnection {

    private SelladexLogger log = SelladexLogManager.getLogger(AdminServiceConnection.class);

    private static AdminServiceConnection instance;

    public static AdminServiceConnection getInstance() {
        if (instance == null) {
            instance = new AdminServiceConnection();
        }
        return instance;
    }

    private RsJwt rsJwt = RsJwt.getInstance();

    public final static String ADMIN_SERVICE_API_URL = "/admin-service";
    public final static String GET_CLIENT_DOWNLOAD = ADMIN_SERVICE_API_URL + "/client/downloads";

    /**
     * Uses a new plain RestTemplate, so the interceptor and error handler from ConnectionUtils do
     * not apply. Error statuses therefore raise Spring's default exceptions, and a 401 causes no
     * refresh or retry.
     */
    public List<ClientDownloadTO> getClientDownloads() throws Exception {
        log.info("Getting client versions request");
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", rsJwt.getJwtAccessToken());
        HttpEntity<String> request = new HttpEntity<String>(headers);

        // The URL is the configured API domain plus the fixed path. The anonymous
        // ParameterizedTypeReference keeps the generic list type, so Jackson builds
        // ClientDownloadTO items rather than maps.
        ResponseEntity<List<ClientDownloadTO>> clientDownloadsRequest = new RestTemplate().exchange(
                ClientConfigs.URL_PATHS.getCirrusApiDomain() + GET_CLIENT_DOWNLOAD,
                HttpMethod.GET,
                request,
                new ParameterizedTypeReference<List<ClientDownloadTO>>() {
                }
        );
        return clientDownloadsRequest.getBody();
    }
}

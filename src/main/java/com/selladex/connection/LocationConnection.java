/*
 * Sends two kinds of location request to the remote API over HTTP. Each response, or each failure,
 * goes to HttpResponseHandler tagged with a RequestType. Every call builds a fresh client through
 * getHttpClient, which turns on system proxies and adds LocationRequestsInterceptor so the request
 * carries a JWT Authorization header. Failures are sorted three ways: unauthorized, errors that
 * carry a status code, and any other exception, which is shown to the user through the tray icon.
 */
package com.selladex.connection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selladex.auth.PropertiesService;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.data.RequestType;
import com.selladex.data.net.disco.request.NetMonitorLocationRequestTO;
import com.selladex.exceptions.RequestExceptionWithStatusCode;
import com.selladex.exceptions.UnauthorizedServiceException;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class LocationConnection {

    private SelladexLogger log = SelladexLogManager.getLogger(LocationConnection.class);
    /**
     * Turns responses and status codes into outcomes for each RequestType; this instance is used
     * both for successes and for the two specific failure kinds.
     */
    private HttpResponseHandler httpResponseHandler;
    /**
     * Serializes request bodies only; this class parses no responses itself.
     */
    private ObjectMapper mapper;
    private AppTrayIcon trayIcon;
    private PropertiesService propertiesService;

    /**
     * Handler and mapper belong to this instance, while the tray icon and properties come from
     * shared singletons.
     */
    public LocationConnection() {
        this.httpResponseHandler = new HttpResponseHandler();
        this.mapper = new ObjectMapper();
        this.trayIcon = AppTrayIcon.getInstance();
        this.propertiesService = PropertiesService.getInstance();
    }

    /**
     * POSTs the request as JSON to the API domain plus the discover-location path. It returns
     * nothing; the outcome is reported only through the handler or the tray icon.
     */
    public void sendNetDiscoRequest(NetMonitorLocationRequestTO locationRequest) {
        // try-with-resources closes the client even when execute or response processing throws.
        try (CloseableHttpClient httpClient = getHttpClient()) {
            String url = ClientConfigs.URL_PATHS.getCirrusApiDomain() + ClientConfigs.URL_PATHS.MYE911_SERVICE_DISCOVER_LOCATION_REQUEST_URL;
            HttpPost post = new HttpPost(url);
            post.setHeader("content-type", "application/json");
            // The pretty printer only adds whitespace, and the same string is both logged at debug
            // level and sent.
            String jsonToSend = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(locationRequest);
            log.debug("Sending net disco request to " + url + " \n" + jsonToSend);
            // UTF-8 is set explicitly because StringEntity otherwise defaults to ISO-8859-1, which
            // would garble non-ASCII names.
            post.setEntity(new StringEntity(jsonToSend, StandardCharsets.UTF_8));
            // The interceptor runs inside execute and may refresh the token first, so an
            // unauthorized failure can arise before any request leaves the machine.
            CloseableHttpResponse closeableHttpResponse = httpClient.execute(post);
            httpResponseHandler.processResponse(closeableHttpResponse, RequestType.NETDISCO);
            closeableHttpResponse.close();
        } catch (UnauthorizedServiceException use) {
            log.debug("Failed to send Network discovery request, user is unauthorized: \n" + use);
            httpResponseHandler.processUnauthorisedLocationResponse(RequestType.NETDISCO);
        } catch (RequestExceptionWithStatusCode re) {
            log.debug("Network discovery request failed: \n" + re);
            httpResponseHandler.processErrorResponse(re.getStatusCode(), RequestType.NETDISCO);
        } catch (Exception e) {
            log.debug("Something went wrong while sending request: \n" + e);
            trayIcon.connectionIssueMessage();
            trayIcon.regularIcon();
        }
    }

    /**
     * GETs the current location, with the token from PropertiesService built into the URL by
     * buildUrlWithParams and no request body. It uses the same three-way failure handling as the
     * network discovery call.
     */
    public void sendCurrentLocationRequest() {
        try (CloseableHttpClient httpClient = getHttpClient()) {
            String url =
                    ClientConfigs.URL_PATHS.getCirrusApiDomain() + ClientConfigs.URL_PATHS.buildUrlWithParams(ClientConfigs.URL_PATHS.MYE911_SERVICE_GET_CURRENT_LOCATION_URL,
                            propertiesService.getToken());
            HttpGet getRequest = new HttpGet(url);
            log.debug("Sending current location request to " + url);
            CloseableHttpResponse closeableHttpResponse = httpClient.execute(getRequest);
            httpResponseHandler.processResponse(closeableHttpResponse, RequestType.CURRENT_LOCATION);
            closeableHttpResponse.close();
        } catch (UnauthorizedServiceException use) {
            log.debug("Failed to send Network discovery request, user is unauthorized: \n" + use);
            httpResponseHandler.processUnauthorisedLocationResponse(RequestType.CURRENT_LOCATION);
        } catch (RequestExceptionWithStatusCode re) {
            log.debug("Network discovery request failed: \n" + re);
            httpResponseHandler.processErrorResponse(re.getStatusCode(), RequestType.CURRENT_LOCATION);
        } catch (Exception e) {
            log.debug("Something went wrong while sending request: \n" + e);
            // Unlike the network discovery path, this uses the always-pop-up system message.
            trayIcon.systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.CONNECTION_ISSUE_MESSAGE);
            trayIcon.regularIcon();
        }
    }

    /**
     * Builds a new client on every call and sets the JVM-wide java.net.useSystemProxies property
     * each time, which affects the whole process. useSystemProperties makes the builder read proxy
     * and other standard networking system properties. addInterceptorFirst runs the auth
     * interceptor before the other request interceptors.
     */
    private CloseableHttpClient getHttpClient() {
        System.setProperty("java.net.useSystemProxies", "true");

        return HttpClients.custom()
                .useSystemProperties()
                .addInterceptorFirst(new LocationRequestsInterceptor()).build();
    }

}

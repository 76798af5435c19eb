/*
 * Turns Apache HttpClient responses for location requests into current-location updates and tray
 * icon messages. processResponse reads the body once, then dispatches on the status code: 200 goes
 * to processSuccessfulResponse, 401 to processUnauthorisedLocationResponse, and anything else to
 * processErrorResponse. The registrationPopUp flag links the methods. A 401 clears it, so the
 * registration dialog opens only once, and a completed success sets it again. CURRENT_LOCATION
 * requests ignore snoozing and that flag.
 */
package com.selladex.connection;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selladex.config.ClientConfigs;
import com.selladex.config.UserMessages;
import com.selladex.data.CurrentLocation;
import com.selladex.data.RequestType;
import com.selladex.data.net.disco.response.DeviceUserResponseTO;
import com.selladex.data.net.disco.response.ErlResponseTO;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.tray.icon.AppTrayIcon;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class HttpResponseHandler {

    private static final SelladexLogger log = SelladexLogManager.getLogger(HttpResponseHandler.class);

    /**
     * Shared location state, which is overwritten by each successful lookup.
     */
    private CurrentLocation currentLocation = CurrentLocation.getInstance();

    private AppTrayIcon trayIcon = AppTrayIcon.getInstance();

    private ObjectMapper mapper = new ObjectMapper();

    /**
     * True until a 401 has been handled, and set back to true only when processSuccessfulResponse
     * reaches its end.
     */
    private boolean registrationPopUp = true;

    public HttpResponseHandler() {
        // Unknown JSON fields are ignored, so extra server fields do not make the mapping fail.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public void processResponse(CloseableHttpResponse response, RequestType requestType) {
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            String reason = response.getStatusLine().getReasonPhrase();
            String responseBody = "";
            // entity may be null
            if (response.getEntity() != null) {
                // The entity is consumed here. Later code works only with this string, and it
                // stays "" when there is no entity.
                responseBody = EntityUtils.toString(response.getEntity());
            }

            log.info("Response status: " + statusCode + " " + reason);
            log.info("Response body: " + responseBody);

            switch (statusCode) {
                case ClientConfigs.HTTP_STATUS_CODES.SUCCESS: {
                    processSuccessfulResponse(responseBody, requestType);
                }
                break;
                case ClientConfigs.HTTP_STATUS_CODES.UNAUTHORIZED: {
                    processUnauthorisedLocationResponse(requestType);
                }
                break;
                default: {
                    processErrorResponse(statusCode, requestType);
                }
                break;
            }

        } catch (IOException e) {
            // JSON mapping failures from processSuccessfulResponse also end up here. They are
            // Jackson IOExceptions, so a malformed 200 body is only logged at debug level.
            log.debug("Something went wrong while processing response: \n" + e);
        }
    }

    public void processSuccessfulResponse(String responseBody, RequestType requestType) throws IOException {

        trayIcon.regularIcon();
        switch (requestType) {

            case NETDISCO: {

                // An empty 200 body for a network lookup means the location was not found. The
                // early return leaves registrationPopUp unchanged.
                if (StringUtils.isBlank(responseBody)) {
                    processNotFoundResponse();
                    return;
                }

                ErlResponseTO locResponse = mapper.readValue(responseBody, ErlResponseTO.class);

                log.trace("Location is updated to " + locResponse);
                currentLocation.setCurrentLocation(locResponse);
                trayIcon.systemMessagePopUpWithParams(UserMessages.TrayIconPopupMessages.LOCATION_FOUND_MESSAGE,
                        currentLocation.getLocationName(), currentLocation.getLocationAddress());
            }
            break;

            case CURRENT_LOCATION: {

                // An empty body for the current-location request is treated like a 401.
                if (StringUtils.isBlank(responseBody)) {
                    processUnauthorisedLocationResponse(requestType);
                    return;
                }

                final DeviceUserResponseTO deviceUserTO = mapper.readValue(responseBody, DeviceUserResponseTO.class);

                if (deviceUserTO != null && deviceUserTO.getCurrentEmergencyResponseLocation() != null) {

                    ErlResponseTO locResponse = deviceUserTO.getCurrentEmergencyResponseLocation();

                    log.trace("Last known location is  " + locResponse);
                    currentLocation.setCurrentLocation(locResponse);
                    trayIcon.systemMessageAlwaysPopUpWithParams(UserMessages.TrayIconPopupMessages.LAST_KNOWN_LOCATION,
                            currentLocation.getLocationName(), currentLocation.getLocationAddress());
                } else {
                    log.trace("Current location is UNKNOWN for Device User " + deviceUserTO);
                    trayIcon.systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.CURRENT_LOCATION_IS_UNKNOWN);
                    // Returns before registrationPopUp is reset, so an unknown location does not
                    // re-enable the registration dialog.
                    return;
                }
            }
            break;

            default: {
                // Unsupported types still fall through to the flag reset below.
                log.warn("Request type " + requestType + " is not supported");
            }
        }

        registrationPopUp = true;

    }

    public void processNotFoundResponse() {

        trayIcon.regularIcon();
        trayIcon.openAuthorizedUIPageWithSnoozeCheck(ClientConfigs.URL_PATHS.MYE911_UI_LOCATION_INPUT_URL);
        trayIcon.systemMessagePopUp(UserMessages.TrayIconPopupMessages.LOCATION_NOT_FOUND_MESSAGE);

    }

    public void processUnauthorisedLocationResponse(RequestType requestType) {

        trayIcon.regularIcon();

        // CURRENT_LOCATION bypasses the snooze check. When snoozed, a NETDISCO 401 only resets the
        // icon and leaves the flag untouched.
        if (trayIcon.isNotSnoozed() || requestType == RequestType.CURRENT_LOCATION) {

            trayIcon.systemMessageAlwaysPopUp(UserMessages.TrayIconPopupMessages.USER_UNAUTHORISED_MESSAGE);
            // For two NETDISCO 401s in a row while not snoozed, the first shows the message and
            // opens the dialog. The second shows the message only, because the flag is now false.
            if (registrationPopUp || requestType == RequestType.CURRENT_LOCATION) {
                try {
                    trayIcon.openRegistrationDialogWithSnoozeCheck();
                } catch (Exception e) {
                    log.error("Failed to open browser at registration page");
                    trayIcon.connectionIssueMessage();
                }
            }
            registrationPopUp = false;
        }
    }

    public void processErrorResponse(int statusCode, RequestType requestType) {
        trayIcon.regularIcon();
        // Same rule as for 401s: shown unless snoozed, except for CURRENT_LOCATION, which always
        // shows it. The status code fills the message parameter.
        if (trayIcon.isNotSnoozed() || requestType == RequestType.CURRENT_LOCATION) {
            trayIcon.systemMessageAlwaysPopUpWithParams(UserMessages.TrayIconPopupMessages.SOMETHING_WENT_WRONG_MESSAGE,
                    statusCode);
        }
    }

    public void processUnknownErrorResponse() {
        trayIcon.regularIcon();
        // Shown without any snooze check, unlike the error and 401 paths.
        trayIcon.systemMessagePopUp(UserMessages.TrayIconPopupMessages.SOMETHING_WENT_EXTREMELY_WRONG_MESSAGE);
    }

}

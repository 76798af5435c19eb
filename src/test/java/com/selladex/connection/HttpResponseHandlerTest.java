/*
 * Feeds HttpResponseHandler canned responses and checks what it does through CurrentLocation,
 * pop-ups, open dialogs and the browser log. The cases are a found location that is stored and
 * announced, an empty 200 body that opens the UI login page, and a 401 that opens the registration
 * dialog only the first time. A 503 shows its code, and a null current location is reported as
 * unknown. Each wait for a pop-up starts from a mark taken before the action.
 */
package com.selladex.connection;

import com.selladex.data.CurrentLocation;
import com.selladex.data.RequestType;
import com.selladex.jobs.StandInTest;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpResponseHandlerTest extends StandInTest {
    private final HttpResponseHandler handler = new HttpResponseHandler();

    @Test
    void aFoundLocationIsKeptAndShownAndAnEmptyAnswerOpensTheUiPage() throws Exception {
        registerThisDevice("handler@example.com");
        // awaitPopup calls below count from this mark, so pop-ups from earlier tests are not
        // matched.
        int popups = popupMark();
        handler.processResponse(TestResponses.httpResponse(200,
                "{\"name\": \"Dock 4\", \"address\": {\"normalizedAddress\": \"4 Pier Rd\"}, \"extra\": 1}"), RequestType.NETDISCO);
        assertEquals("Dock 4", CurrentLocation.getInstance().getLocationName());
        assertEquals("4 Pier Rd", CurrentLocation.getInstance().getLocationAddress());
        awaitPopup(popups, "I found you at", "\"Dock 4\" 4 Pier Rd");

        long browser = mark(BROWSER_LOG);
        handler.processResponse(TestResponses.httpResponse(200, ""), RequestType.NETDISCO);
        // An empty body is not an error: the login page of the Cirrus UI is fetched with status
        // 200.
        awaitLine(BROWSER_LOG, browser, "^200 " + java.util.regex.Pattern.quote(CIRRUS_URL + "/login/"));
        awaitPopup(popups, "I couldn't find you");
    }

    @Test
    void unauthorisedOpensTheRegistrationOnlyOnceAndErrorsShowTheirCode() {
        int popups = popupMark();
        // Run on its own thread so the test thread stays free to find and close the registration
        // dialog.
        new Thread(() -> handler.processResponse(TestResponses.httpResponse(401, null), RequestType.NETDISCO)).start();
        JDialog registration = awaitDialog(" Device registration");
        // The dialog is disposed on the event thread, as Swing requires.
        onEdt(registration::dispose);
        awaitClosed(registration);
        awaitPopup(popups, "I can't get info about you.");

        int again = popupMark();
        handler.processResponse(TestResponses.httpResponse(401, null), RequestType.NETDISCO);
        awaitPopup(again, "I can't get info about you.");
        // With no dialog showing after the second 401, the registration form was not opened a
        // second time.
        assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog));

        handler.processResponse(TestResponses.httpResponse(503, "busy"), RequestType.NETDISCO);
        // The mark again is reused, so this pop-up is looked for among all pop-ups since the
        // second 401.
        awaitPopup(again, "Oops, something went wrong!", "The Server Status code returned: 503");
    }

    @Test
    void anUnknownCurrentLocationIsSaid() {
        int popups = popupMark();
        // A null currentEmergencyResponseLocation, rather than a missing body, is what this case
        // sends.
        handler.processResponse(TestResponses.httpResponse(200, "{\"currentEmergencyResponseLocation\": null}"),
                RequestType.CURRENT_LOCATION);
        awaitPopup(popups, "Your current location is unknown");
    }
}

/*
 * Tests how the API client's error handler sorts responses and turns error responses into
 * exceptions. Here 200 and 302 are not errors, while 404 and 503 are. An error becomes an
 * exception that carries its status code, and its message comes from the JSON message field when
 * there is one. A 401 raises UnauthorizedServiceException.
 */
package com.selladex.connection;

import com.selladex.exceptions.RequestExceptionWithStatusCode;
import com.selladex.exceptions.UnauthorizedServiceException;
import com.selladex.jobs.StandInTest;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiClientErrorHandlerTest extends StandInTest {
    private final ApiClientErrorHandler handler = new ApiClientErrorHandler();

    @Test
    void onlyClientAndServerErrorsAreErrors() throws Exception {
        assertFalse(handler.hasError(TestResponses.clientResponse(200, null, "")));
        assertFalse(handler.hasError(TestResponses.clientResponse(302, null, "")));
        assertTrue(handler.hasError(TestResponses.clientResponse(404, null, "")));
        assertTrue(handler.hasError(TestResponses.clientResponse(503, null, "")));
    }

    @Test
    void errorsCarryTheStatusAndTheJsonMessage() {
        RequestExceptionWithStatusCode server = assertThrows(RequestExceptionWithStatusCode.class,
                () -> handler.handleError(TestResponses.clientResponse(500, "application/json", "{\"message\": \"database down\"}")));
        assertEquals(500, server.getStatusCode());
        assertEquals("database down", server.getMessage());

        // For a 401 only the exception type is checked, not its status or message.
        assertThrows(UnauthorizedServiceException.class,
                () -> handler.handleError(TestResponses.clientResponse(401, "application/json", "{\"message\": \"who?\"}")));

        // The body is valid JSON, but the content type is text/plain, so it is not read and the
        // message falls back to unknown.
        RequestExceptionWithStatusCode notJson = assertThrows(RequestExceptionWithStatusCode.class,
                () -> handler.handleError(TestResponses.clientResponse(400, "text/plain", "{\"message\": \"bad\"}")));
        assertEquals(400, notJson.getStatusCode());
        assertEquals("unknown", notJson.getMessage());

        // A message that is only blank space also falls back to unknown.
        assertEquals("unknown", assertThrows(RequestExceptionWithStatusCode.class,
                () -> handler.handleError(TestResponses.clientResponse(409, "application/json", "{\"message\": \" \"}"))).getMessage());
        // When message is an object rather than text, the exception takes the status reason phrase
        // instead, which for 404 is Not Found.
        assertEquals("Not Found", assertThrows(RequestExceptionWithStatusCode.class,
                () -> handler.handleError(TestResponses.clientResponse(404, "application/json", "{\"message\": {\"nested\": 1}}"))).getMessage());
    }
}

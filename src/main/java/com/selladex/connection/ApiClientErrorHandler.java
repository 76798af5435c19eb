/*
 * Turns 4xx and 5xx responses from the shared RestTemplate into this program's exceptions,
 * carrying a message taken from the error body. RestTemplate calls hasError first and calls
 * handleError only when it returns true. handleError always throws: UnauthorizedServiceException
 * for 401, and RequestExceptionWithStatusCode with the raw status for every other error.
 */
package com.selladex.connection;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selladex.exceptions.RequestExceptionWithStatusCode;
import com.selladex.exceptions.UnauthorizedServiceException;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class ApiClientErrorHandler implements ResponseErrorHandler {

	private static final SelladexLogger log = SelladexLogManager.getLogger(ApiClientErrorHandler.class);

	/**
	 * These are matched as exact strings against the Content-Type header. Any other spelling or
	 * parameter, such as a different charset, makes the message fall back to "unknown".
	 */
	private static final List<String> JSON_CONTENT_TYPES = Arrays.asList("application/json", "application/json;charset=UTF-8");
	   
    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException{
       return (response.getStatusCode().series() == HttpStatus.Series.CLIENT_ERROR
             || response.getStatusCode().series() == HttpStatus.Series.SERVER_ERROR);
    }

 
    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
       
    	// The body is read before the switch so that every branch can log and throw the same
    	// message.
    	String message = parseErrorBodyMessage(response);
    	
        switch (response.getStatusCode().series()) {
            case SERVER_ERROR:
            	log.error("Got server error response " + response.getRawStatusCode() + ". Error message: " + message);
                throw new RequestExceptionWithStatusCode(response.getRawStatusCode(), message);
            case CLIENT_ERROR:
            	// A 401 is split off because callers catch UnauthorizedServiceException
            	// separately. The interceptor rethrows it unchanged when a token refresh fails.
            	if (response.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
            		log.warn("Got unauthorized response from server " + response.getRawStatusCode() + ". Message: " + message);
            		throw new UnauthorizedServiceException("Got 401 from server");
            	} else {
            		log.error("Got bad request response " + response.getRawStatusCode() + ". Error message: " + message);
                    throw new RequestExceptionWithStatusCode(response.getRawStatusCode(), message);
            	}
            // Only reached for series other than client or server errors. That can happen only
            // when handleError is called without the hasError check.
            default:
            	log.error("Got unknown error response from server, status code: " + response.getRawStatusCode() + ". Error message: " + message);
                throw new RequestExceptionWithStatusCode(response.getRawStatusCode(), message);
        }
    }

	/**
	 * Returns the body's "message" field when the response is JSON and the field is not blank. It
	 * returns the status text when the JSON cannot be mapped, and "unknown" in every other case,
	 * including a body that cannot be read.
	 */
	private String parseErrorBodyMessage(ClientHttpResponse response) throws IOException {
		
		String responseBody = "";
		
		try {
			// The body stream is read once here. It is logged in full before any parsing.
			responseBody = IOUtils.toString(response.getBody());
			log.info("Non 200 OK response body: " + responseBody);
		} catch (IOException ioe) {
			log.error("Error occurred attempting to read error response body: " + ioe.getMessage());
			return "unknown";
		}
		
		if (response.getHeaders().getContentType() != null && JSON_CONTENT_TYPES.contains(response.getHeaders().getContentType().toString())) {
			try {
				Map<String, String> bodyMap = convertToMap(responseBody);
				String message = bodyMap.get("message");
				if (StringUtils.isNotBlank(message)) {
					return message;
				} else {
					return "unknown";
				}
			} catch (IOException ioe) {
				log.error("Error occurred attempting to parse error response: " + ioe.getMessage(), ioe);
				try {
					// Falls back to the reason phrase, for example "Bad Request" for a 400, when
					// the JSON body cannot be mapped.
					return response.getStatusText();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					return "unknown";
				}
			}
		} else {
			return "unknown";
		}

	}

	private Map<String, String> convertToMap(
		    String errorBody) throws JsonParseException, JsonMappingException, IOException {
		     
		    // Maps every value to String, so a body containing a nested object or array makes the
		    // read throw. That IOException is caught in parseErrorBodyMessage.
		    return new ObjectMapper().readValue(errorBody, new TypeReference<HashMap<String, String>>() {});
		}

}

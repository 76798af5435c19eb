/*
 * Builds fake HTTP responses for the connection tests without any network. A Spring
 * ClientHttpResponse serves the error handler and interceptor, and an Apache CloseableHttpResponse
 * serves HttpResponseHandler. Status, content type and body are fixed when each response is made.
 */
package com.selladex.connection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

/**
 * HTTP responses as a server would give them, for the connection classes' tests.
 */
final class TestResponses {

    /**
     * HttpStatus.valueOf throws IllegalArgumentException for a code Spring does not know, so
     * getStatusCode and getStatusText need a standard code, while getRawStatusCode returns any
     * int.
     */
    static ClientHttpResponse clientResponse(int status, String contentType, String body) {
        return new ClientHttpResponse() {
            @Override
            public HttpStatus getStatusCode() {
                return HttpStatus.valueOf(status);
            }

            @Override
            public int getRawStatusCode() {
                return status;
            }

            @Override
            public String getStatusText() {
                return HttpStatus.valueOf(status).getReasonPhrase();
            }

            @Override
            public void close() {
            }

            @Override
            public InputStream getBody() {
                // Each call makes a new stream, so the body can be read more than once. Callers
                // pass an empty string rather than null for no body.
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public HttpHeaders getHeaders() {
                HttpHeaders headers = new HttpHeaders();
                // A null content type leaves out the Content-Type header altogether.
                if (contentType != null) {
                    headers.set(HttpHeaders.CONTENT_TYPE, contentType);
                }
                return headers;
            }
        };
    }

    /**
     * A null body gives a response with no entity at all, while an empty string gives an empty
     * one.
     */
    static CloseableHttpResponse httpResponse(int status, String body) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        if (body != null) {
            response.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        // A JDK dynamic proxy puts the CloseableHttpResponse interface over the plain
        // BasicHttpResponse. close does nothing and returns null, and every other method is passed
        // on to the wrapped response.
        return (CloseableHttpResponse) Proxy.newProxyInstance(TestResponses.class.getClassLoader(),
                new Class<?>[]{CloseableHttpResponse.class},
                (proxy, method, args) -> "close".equals(method.getName()) ? null : method.invoke(response, args));
    }
}

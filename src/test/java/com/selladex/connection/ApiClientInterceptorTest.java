/*
 * Drives ApiClientInterceptor with a fake execution that records each URI and Authorization header
 * it is given and answers with a scripted list of statuses. The tests cover four cases. A 401 on
 * an authenticated call refreshes the token through RsJwt and repeats the call once. A 401 on the
 * device login path is passed back untouched. The verify query is percent-encoded as one string. A
 * relative URI is joined to the API domain with its query kept.
 */
package com.selladex.connection;

import com.selladex.auth.RsJwt;
import com.selladex.config.ClientConfigs;
import com.selladex.jobs.StandInTest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.client.support.HttpRequestWrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ApiClientInterceptorTest extends StandInTest {
    private final ApiClientInterceptor interceptor = new ApiClientInterceptor();
    /**
     * Filled by answering with one entry per call the interceptor makes, in call order; the two
     * lists always grow together.
     */
    private final List<URI> sent = new ArrayList<>();
    private final List<String> authorizations = new ArrayList<>();

    @Test
    void a401OnAnAuthenticatedCallRefreshesTheTokenAndRetriesOnce() throws Exception {
        // The device is registered first so that the token refresh after the 401 has credentials
        // to use.
        registerThisDevice("interceptor@example.com");
        String stale = "Bearer stale";
        HttpRequest request = request(CIRRUS_URL + "/mye911-service/deviceUser/device/x");
        request.getHeaders().set("Authorization", stale);
        ClientHttpResponse response = interceptor.intercept(request, new byte[0], answering(HttpStatus.UNAUTHORIZED, HttpStatus.OK));
        assertEquals(HttpStatus.OK, response.getStatusCode());
        // Two calls mean exactly one retry: the first gets 401 and the second gets 200.
        assertEquals(2, sent.size());
        assertEquals(stale, authorizations.get(0));
        assertNotEquals(stale, authorizations.get(1));
        // The retry carries the access token RsJwt now holds, not the header the request came in
        // with.
        assertEquals(RsJwt.getInstance().getJwtAccessToken(), authorizations.get(1));
    }

    @Test
    void a401OnTheSignInPathsIsReturnedAsItIs() throws Exception {
        ClientHttpResponse response = interceptor.intercept(request(CIRRUS_URL + "/auth-service/login/device"), new byte[0],
                answering(HttpStatus.UNAUTHORIZED));
        assertEquals(HttpStatus.UNAUTHORIZED, response.getStatusCode());
        // One call means the login path is never retried or refreshed.
        assertEquals(1, sent.size());
    }

    @Test
    void theVerifyQueryIsEncodedWhole() throws Exception {
        interceptor.intercept(request(CIRRUS_URL + "/auth-service/registration/verify?verificationKey=123456&email=a@b.example"),
                new byte[0], answering(HttpStatus.OK));
        // The query is encoded as a whole, separators included: = becomes %3D, & becomes %26 and @
        // becomes %40.
        assertEquals("verificationKey%3D123456%26email%3Da%40b.example", sent.get(0).getRawQuery());
    }

    @Test
    void aRelativeUriGoesToTheApiDomainWithItsQuery() throws Exception {
        // The URLs are resolved first so the API domain that the relative path is joined to is
        // known.
        ClientConfigs.resolveUrls(CIRRUS_URL);
        // The wrapper overrides only getURI, so the interceptor sees a URI with no scheme or host.
        HttpRequest relative = new HttpRequestWrapper(request(CIRRUS_URL)) {
            @Override
            public URI getURI() {
                return URI.create("/admin-service/client/downloads?os=mac&v=1");
            }
        };
        interceptor.intercept(relative, new byte[0], answering(HttpStatus.OK));
        assertEquals(URI.create(CIRRUS_URL + "/admin-service/client/downloads?os=mac&v=1"), sent.get(0));
    }

    private static HttpRequest request(String uri) throws Exception {
        return new SimpleClientHttpRequestFactory().createRequest(URI.create(uri), HttpMethod.GET);
    }

    /**
     * Statuses are given out by position, so the n-th call gets statuses[n-1]. A call beyond the
     * ones scripted fails with ArrayIndexOutOfBoundsException.
     */
    private ClientHttpRequestExecution answering(HttpStatus... statuses) {
        return (request, body) -> {
            sent.add(request.getURI());
            authorizations.add(request.getHeaders().getFirst("Authorization"));
            // sent was added to just above, so sent.size() - 1 is this call's index.
            return TestResponses.clientResponse(statuses[sent.size() - 1].value(), null, "");
        };
    }
}

/*
 * Rewrites outgoing RestTemplate requests and retries once after refreshing the JWT. Relative URIs
 * get the configured API domain as a prefix. Then the query string of any path containing "verify"
 * is encoded as a whole. On a 401 from a path outside the no-auth list, AuthService refreshes the
 * token, the Authorization header is replaced, and the request is sent again with the same body
 * bytes.
 */
package com.selladex.connection;

import com.selladex.auth.AuthService;
import com.selladex.auth.RsJwt;
import com.selladex.config.ClientConfigs;
import com.selladex.exceptions.JwtRequestException;
import com.selladex.exceptions.UnauthorizedServiceException;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.web.util.UriComponentsBuilder;

public class ApiClientInterceptor implements ClientHttpRequestInterceptor {

	private static final String[] protocols = {"http://", "https://"};
	/**
	 * Matched as substrings of the path by containsAny, so any path containing one of these words
	 * is never retried after a 401.
	 */
	private static final String[] noAuthUrlPaths = {"login", "refresh", "registration", "verify"};
	private static final SelladexLogger log = SelladexLogManager.getLogger(ApiClientInterceptor.class);

	private RsJwt rsJwt = RsJwt.getInstance();

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {

		// A URI without an http or https prefix is treated as relative. For example,
		// "/auth-service/login" becomes the API domain followed by that path and query.
		if (!StringUtils.startsWithAny(String.valueOf(request.getURI()), protocols)
				&& !StringUtils.endsWith(request.getURI().getPath(), "cirrus.info")) {

			try {
				request = new UpdatedUriRequest(request, ClientConfigs.URL_PATHS.getCirrusApiDomain());
			} catch (Exception e) {
				// A failed rewrite is only printed, and the request goes on with its original URI.
				e.printStackTrace();

			}
		}

		// This runs after the domain rewrite, so the wrapper captures the already absolute URI.
		if (StringUtils.contains(request.getURI().getPath(), "verify")) {
			request = new UpdatedVerifyRequest(request);
		}

		ClientHttpResponse response = execution.execute(request, body);

		// On 401 from an authenticated endpoint, refresh the JWT and retry once
		if (!StringUtils.containsAny(request.getURI().getPath(), noAuthUrlPaths) &&
				HttpStatus.UNAUTHORIZED.equals(response.getStatusCode())) {
			try {
				AuthService.getInstance().refreshJwt();
			} catch (UnauthorizedServiceException use) {
				// Rethrown unchanged so that callers can tell a rejected refresh apart from other
				// failures, which are wrapped in JwtRequestException.
				throw use;
			} catch (Exception e) {
				throw new JwtRequestException("Failed to authenticate, Error: " + e);
			}

			// The header is replaced only after the refresh succeeds; the retry reuses the same
			// body bytes, and the 401 response is closed before it is replaced.
			request.getHeaders().set("Authorization", rsJwt.getJwtAccessToken());
			response.close();
			// A second 401 is returned as is, so the error handler then turns it into
			// UnauthorizedServiceException.
			response = execution.execute(request, body);
		}

		return response;
	}

	/**
	 * Keeps the old raw path and query, so the fragment of the wrapped request is dropped from the
	 * rewritten URI.
	 */
	private static class UpdatedUriRequest extends HttpRequestWrapper {
		String newUrl;
		String oldPath;

		public UpdatedUriRequest(HttpRequest request, String newUrl) {
			super(request);
			this.newUrl = newUrl;
			URI oldUri = request.getURI();
			// Raw forms keep existing percent-escapes. As a result, building the new URI from
			// "domain" + "/path?a=b%20c" does not decode or escape them again.
			this.oldPath = oldUri.getRawQuery() == null ? oldUri.getRawPath() : oldUri.getRawPath() + "?" + oldUri.getRawQuery();
		}

		@Override
		public URI getURI() {
			try {
				// A new URI is built on every call. A domain that does not parse as a URI raises
				// an unchecked exception at send time.
				return new URI(newUrl + oldPath);
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static class UpdatedVerifyRequest extends HttpRequestWrapper {
		URI requestUri;
		public UpdatedVerifyRequest(HttpRequest request) {
			super(request);
			this.requestUri = request.getURI();
		}

		@Override
		public URI getURI() {
			if (requestUri.getQuery() != null) {
				try {
					String updatedQuery = URLEncoder.encode(requestUri.getQuery(), StandardCharsets.UTF_8.name());
					return UriComponentsBuilder.fromUri(requestUri).replaceQuery(updatedQuery).build(true).toUri();
				} catch (Exception e) {
					log.error("Failed to encode user email address. Error: " + e);
					throw new RuntimeException(e);
				}
			}
			return requestUri;
		}
	}
}

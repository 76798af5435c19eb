package com.selladex.cirrus.auth.client.api;

import com.selladex.cirrus.auth.client.ApiClient;
import com.selladex.cirrus.auth.client.model.AuthResultTO;

import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;

public class TokenControllerApi {
  private ApiClient apiClient;

  public TokenControllerApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * Access token refresh
   * <p><b>200</b> - OK
   * <p><b>401</b> - Unauthorized
   * @param accessToken the Authorization header value
   * @param refreshTokenId the refresh token id, sent as text in the path even when null
   * @return AuthResultTO
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
  public AuthResultTO accessTokenRefreshUsingPOST(String accessToken, UUID refreshTokenId) throws RestClientException {
    // A UUID prints in its 36-character form, e.g.
    // "/token/refresh/123e4567-e89b-12d3-a456-426614174000". There is no body, only the
    // Authorization header.
    return apiClient.invokeAPI("/token/refresh/" + refreshTokenId, HttpMethod.POST, null, null,
        authorizationHeader(accessToken), null, new ParameterizedTypeReference<AuthResultTO>() {});
  }

  /**
   * Exchange token
   * <p><b>200</b> - OK
   * <p><b>401</b> - Unauthorized
   * @param accessToken the Authorization header value
   * @return String the one-time exchange token
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
  public String exchangeTokenUsingGET(String accessToken) throws RestClientException {
    // The response body is read as a plain String, not as JSON.
    return apiClient.invokeAPI("/token/exchange", HttpMethod.GET, null, null,
        authorizationHeader(accessToken), null, new ParameterizedTypeReference<String>() {});
  }

  /**
   * The token is sent exactly as given, so any scheme prefix such as "Bearer " must already be in
   * it. A null token sends no Authorization header at all.
   */
  private HttpHeaders authorizationHeader(String accessToken) {
    HttpHeaders headerParams = new HttpHeaders();
    if (accessToken != null) {
      headerParams.add("Authorization", accessToken);
    }
    return headerParams;
  }
}

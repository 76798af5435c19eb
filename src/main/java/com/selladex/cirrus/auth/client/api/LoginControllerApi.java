package com.selladex.cirrus.auth.client.api;

import com.selladex.cirrus.auth.client.ApiClient;
import com.selladex.cirrus.auth.client.model.AuthResultTO;
import com.selladex.cirrus.auth.client.model.DeviceLoginTO;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;

/**
 * One method per login endpoint. All calls go through the shared ApiClient, so they share its base
 * path and error handling.
 */
public class LoginControllerApi {
  private ApiClient apiClient;

  public LoginControllerApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * Device login
   * <p><b>200</b> - OK
   * <p><b>401</b> - Unauthorized
   * @param deviceLoginTO the device id, its secret and platform info
   * @return AuthResultTO
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
  public AuthResultTO deviceLoginUsingPOST(DeviceLoginTO deviceLoginTO) throws RestClientException {
    // The login goes as a JSON POST body. The result is the response body as it comes back.
    return apiClient.invokeAPI("/login/device", HttpMethod.POST, null, deviceLoginTO, new HttpHeaders(),
        MediaType.APPLICATION_JSON, new ParameterizedTypeReference<AuthResultTO>() {});
  }
}

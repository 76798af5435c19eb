package com.selladex.cirrus.auth.client.api;

import com.selladex.cirrus.auth.client.ApiClient;
import com.selladex.cirrus.auth.client.model.RegistrationRequestTO;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

/**
 * Calls for registration and verification of a device user. Neither call returns a value, so
 * success only means no exception was thrown.
 */
public class RegistrationControllerApi {
  private ApiClient apiClient;

  public RegistrationControllerApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * Register a device user; the server mails a verification code
   * <p><b>200</b> - OK
   * @param registrationRequestTO the email and the device id
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
  public void registerDeviceUserV2UsingPOST(RegistrationRequestTO registrationRequestTO) throws RestClientException {
    // Void means any response body is ignored.
    apiClient.invokeAPI("/registration/v2", HttpMethod.POST, null, registrationRequestTO, new HttpHeaders(),
        MediaType.APPLICATION_JSON, new ParameterizedTypeReference<Void>() {});
  }

  /**
   * Verify a device user with the mailed code
   * <p><b>200</b> - OK
   * <p><b>400</b> - Bad Request
   * @param verificationKey the mailed verification code
   * @param email the registered email
   * @throws RestClientException if an error occurs while attempting to invoke the API
   */
  public void verifyDeviceUserUsingGET(String verificationKey, String email) throws RestClientException {
    // A linked map keeps the order, so the query reads verificationKey first, then email.
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
    queryParams.add("verificationKey", verificationKey);
    queryParams.add("email", email);
    // This GET has no body, so it gets no Content-Type either.
    apiClient.invokeAPI("/registration/verify", HttpMethod.GET, queryParams, null, new HttpHeaders(),
        null, new ParameterizedTypeReference<Void>() {});
  }
}

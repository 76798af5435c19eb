package com.selladex.cirrus.auth.client;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sends the auth-service API calls through the RestTemplate it is given, so that template's error
 * handler and interceptors apply to every call.
 */
public class ApiClient {
  private String basePath;

  private RestTemplate restTemplate;

  public ApiClient(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  /**
   * Set the base path, which every request path is appended to
   * @param basePath the base path, such as "https://host/auth-service"
   * @return ApiClient this client
   */
  public ApiClient setBasePath(String basePath) {
    this.basePath = basePath;
    return this;
  }

  /**
   * Invoke API by sending HTTP request with the given options.
   *
   * @param <T> the return type to use
   * @param path The sub-path of the HTTP URL
   * @param method The request method
   * @param queryParams The query parameters, or null
   * @param body The request body object, or null
   * @param headerParams The header parameters
   * @param contentType The request's Content-Type header, or null
   * @param returnType The return type into which to deserialize the response
   * @return The response body in chosen type
   * @throws RestClientException if the request fails
   */
  public <T> T invokeAPI(String path, HttpMethod method, MultiValueMap<String, String> queryParams, Object body, HttpHeaders headerParams, MediaType contentType, ParameterizedTypeReference<T> returnType) throws RestClientException {
    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(basePath).path(path);
    if (queryParams != null) {
      builder.queryParams(queryParams);
    }

    // The URI is encoded here, once. Values the callers put in the path or query are escaped only
    // where their component does not allow them.
    RequestEntity.BodyBuilder requestBuilder = RequestEntity.method(method, builder.encode().build().toUri());
    requestBuilder.headers(headerParams);
    // With no content type, the Content-Type header is left to the message converter that writes
    // the body.
    if (contentType != null) {
      requestBuilder.contentType(contentType);
    }

    RequestEntity<Object> requestEntity = requestBuilder.body(body);
    // Error statuses are handled by the template's error handler, not here. For a Void return type
    // the body is always null.
    return restTemplate.exchange(requestEntity, returnType).getBody();
  }
}

/*
 * Holds the result of an authentication call as a JSON-mapped bean: an access token string, a
 * string-to-string property map, two untyped values and two nested transfer objects. Jackson reads
 * and writes each field under its @JsonProperty name. Every field starts null and can be set
 * through a void setter or through a same-named fluent method that returns this, so calls can be
 * chained. equals, hashCode and toString all cover the same six fields.
 */
package com.selladex.cirrus.auth.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * AuthResultTO
 */
public class AuthResultTO {
  @JsonProperty("accessToken")
  private String accessToken = null;

  /**
   * Stays null until it is set or until the first putAdditionalPropertiesItem call. A map handed
   * to additionalProperties or setAdditionalProperties is stored by reference, not copied.
   */
  @JsonProperty("additionalProperties")
  private Map<String, String> additionalProperties = null;

  /**
   * Declared as Object, so Jackson fills it with whatever generic structure the JSON holds, such
   * as a Map for a JSON object or a List for an array.
   */
  @JsonProperty("claims")
  private Object claims = null;

  @JsonProperty("deviceUserTO")
  private DeviceUserTO deviceUserTO = null;

  /**
   * Untyped like claims, so equals and hashCode on this class depend on the equals and hashCode of
   * whatever value is stored here.
   */
  @JsonProperty("refreshTokenInfo")
  private Object refreshTokenInfo = null;

  @JsonProperty("userProfileTO")
  private UserProfileTO userProfileTO = null;

  /**
   * Fluent form of setAccessToken: it assigns the value and returns this, allowing new
   * AuthResultTO().accessToken(t).claims(c) in one expression.
   */
  public AuthResultTO accessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

  /**
   * Returns Access token value for access token
   * @return accessToken
  **/
  @ApiModelProperty("")
  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public AuthResultTO additionalProperties(Map<String, String> additionalProperties) {
    this.additionalProperties = additionalProperties;
    return this;
  }

  /**
   * Creates a HashMap on first use, so callers need not set a map first. A repeated key replaces
   * the earlier value. If a caller's map was stored earlier, that same map object is modified.
   */
  public AuthResultTO putAdditionalPropertiesItem(String key, String additionalPropertiesItem) {
    if (this.additionalProperties == null) {
      this.additionalProperties = new HashMap<>();
    }
    this.additionalProperties.put(key, additionalPropertiesItem);
    return this;
  }

  /**
   * Returns Additional properties
   * @return additionalProperties
  **/
  @ApiModelProperty("")
  public Map<String, String> getAdditionalProperties() {
    return additionalProperties;
  }

  public void setAdditionalProperties(Map<String, String> additionalProperties) {
    this.additionalProperties = additionalProperties;
  }

  public AuthResultTO claims(Object claims) {
    this.claims = claims;
    return this;
  }

  /**
   * Returns Claims
   * @return claims
  **/
  @ApiModelProperty("")
  public Object getClaims() {
    return claims;
  }

  public void setClaims(Object claims) {
    this.claims = claims;
  }

  public AuthResultTO deviceUserTO(DeviceUserTO deviceUserTO) {
    this.deviceUserTO = deviceUserTO;
    return this;
  }

  /**
   * Returns DeviceUser
   * @return deviceUserTO
  **/
  @ApiModelProperty("")
  public DeviceUserTO getDeviceUserTO() {
    return deviceUserTO;
  }

  public void setDeviceUserTO(DeviceUserTO deviceUserTO) {
    this.deviceUserTO = deviceUserTO;
  }

  public AuthResultTO refreshTokenInfo(Object refreshTokenInfo) {
    this.refreshTokenInfo = refreshTokenInfo;
    return this;
  }

  /**
   * Returns Refresh token info
   * @return refreshTokenInfo
  **/
  @ApiModelProperty("")
  public Object getRefreshTokenInfo() {
    return refreshTokenInfo;
  }

  public void setRefreshTokenInfo(Object refreshTokenInfo) {
    this.refreshTokenInfo = refreshTokenInfo;
  }

  public AuthResultTO userProfileTO(UserProfileTO userProfileTO) {
    this.userProfileTO = userProfileTO;
    return this;
  }

  /**
   * Returns User profile
   * @return userProfileTO
  **/
  @ApiModelProperty("")
  public UserProfileTO getUserProfileTO() {
    return userProfileTO;
  }

  public void setUserProfileTO(UserProfileTO userProfileTO) {
    this.userProfileTO = userProfileTO;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison, rather than instanceof, means a subclass instance never equals an
    // AuthResultTO, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthResultTO authResultTO = (AuthResultTO) o;
    return Objects.equals(this.accessToken, authResultTO.accessToken) &&
        Objects.equals(this.additionalProperties, authResultTO.additionalProperties) &&
        Objects.equals(this.claims, authResultTO.claims) &&
        Objects.equals(this.deviceUserTO, authResultTO.deviceUserTO) &&
        Objects.equals(this.refreshTokenInfo, authResultTO.refreshTokenInfo) &&
        Objects.equals(this.userProfileTO, authResultTO.userProfileTO);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects always produce equal hash
    // codes.
    return Objects.hash(accessToken, additionalProperties, claims, deviceUserTO, refreshTokenInfo, userProfileTO);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthResultTO {\n");
    
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
    sb.append("    additionalProperties: ").append(toIndentedString(additionalProperties)).append("\n");
    sb.append("    claims: ").append(toIndentedString(claims)).append("\n");
    sb.append("    deviceUserTO: ").append(toIndentedString(deviceUserTO)).append("\n");
    sb.append("    refreshTokenInfo: ").append(toIndentedString(refreshTokenInfo)).append("\n");
    sb.append("    userProfileTO: ").append(toIndentedString(userProfileTO)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as the word null. Otherwise every newline in the nested text gets four spaces
    // after it, so a nested object's inner lines sit indented under its field label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

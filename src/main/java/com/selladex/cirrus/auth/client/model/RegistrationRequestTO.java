/*
 * Registration request body holding an email and a device id, written by Jackson under the
 * annotated names; the setters fill it, and toString prints both fields one per line, with an
 * unset field printed as "null".
 */
package com.selladex.cirrus.auth.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * RegistrationRequestTO
 */
public class RegistrationRequestTO {
  @JsonProperty("email")
  private String email = null;

  @JsonProperty("deviceId")
  private UUID deviceId = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setDeviceId(UUID deviceId) {
    this.deviceId = deviceId;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RegistrationRequestTO {\n");
    sb.append("    email: ").append(email).append("\n");
    sb.append("    deviceId: ").append(deviceId).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

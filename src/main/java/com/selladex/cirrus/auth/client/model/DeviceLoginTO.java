/*
 * Request body for device login, written by Jackson under the JSON names in its annotations; it
 * has setters only, so the caller fills it and only serialization reads it.
 */
package com.selladex.cirrus.auth.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * DeviceLoginTO
 */
public class DeviceLoginTO {
  @JsonProperty("deviceId")
  private UUID deviceId = null;

  @JsonProperty("secret")
  private String secret = null;

  @JsonProperty("platformInfoTO")
  private PlatformInfoTO platformInfoTO = null;

  public void setDeviceId(UUID deviceId) {
    this.deviceId = deviceId;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public void setPlatformInfoTO(PlatformInfoTO platformInfoTO) {
    this.platformInfoTO = platformInfoTO;
  }
}

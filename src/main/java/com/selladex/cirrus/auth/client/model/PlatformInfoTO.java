/*
 * Describes the host platform inside a device login request: host name, MAC address, model, OS and
 * OS version as strings, plus a platform type. Jackson writes each field under its annotated name,
 * and the nested enum decides how the type is written and read.
 */
package com.selladex.cirrus.auth.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * PlatformInfoTO
 */
public class PlatformInfoTO {
  @JsonProperty("hostName")
  private String hostName = null;

  @JsonProperty("macAddress")
  private String macAddress = null;

  @JsonProperty("model")
  private String model = null;

  @JsonProperty("os")
  private String os = null;

  @JsonProperty("osVersion")
  private String osVersion = null;

  /**
   * Platform Type
   */
  public enum TypeEnum {
    PC("PC");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    /**
     * Jackson writes the type as this string rather than as the constant's name.
     */
    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson uses this when reading the type; any text that matches no value, null included,
     * yields null instead of an exception.
     */
    @JsonCreator
    public static TypeEnum fromValue(String text) {
      for (TypeEnum b : TypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("type")
  private TypeEnum type = null;

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setOs(String os) {
    this.os = os;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }
}

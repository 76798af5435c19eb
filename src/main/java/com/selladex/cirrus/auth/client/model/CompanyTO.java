/*
 * Describes a company record as a JSON-mapped bean with 21 fields: an address object, two UUIDs,
 * several strings, Boolean flags and four enum-typed values. Each nested enum stores a wire string
 * equal to its constant name, writes it through a @JsonValue getter and reads it back through a
 * @JsonCreator lookup that returns null for unknown text. Every field starts null and is filled
 * through void setters or through fluent methods that return this for chaining. equals, hashCode
 * and toString walk the same 21 fields in declaration order, and toString indents nested values
 * through toIndentedString.
 */
package com.selladex.cirrus.auth.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * CompanyTO
 */
public class CompanyTO {
  /**
   * Nested object. The equals, hashCode and toString of this class delegate to whatever AddressTO
   * defines for those methods.
   */
  @JsonProperty("address")
  private AddressTO address = null;

  /**
   * Boolean wrapper rather than boolean, so a value absent from the JSON leaves it null and
   * isAlternateDeviceUserID returns null. Unboxing that null into a primitive throws
   * NullPointerException.
   */
  @JsonProperty("alternateDeviceUserID")
  private Boolean alternateDeviceUserID = null;

  @JsonProperty("callRecordingEnabled")
  private Boolean callRecordingEnabled = null;

  @JsonProperty("description")
  private String description = null;

  /**
   * Independent of subtenantEnabled; nothing in this class keeps the two flags consistent.
   */
  @JsonProperty("hasSubtenants")
  private Boolean hasSubtenants = null;

  /**
   * Jackson reads and writes a UUID in its standard hyphenated text form, so the JSON value must
   * parse as a UUID.
   */
  @JsonProperty("id")
  private UUID id = null;

  @JsonProperty("informacastToken")
  private String informacastToken = null;

  /**
   * License Model
   */
  public enum LicenseModelEnum {
    SUBSCRIPTION("SUBSCRIPTION"),
    
    RIGHT_TO_USE("RIGHT_TO_USE");

    /**
     * Wire string for the constant. The constructor sets it once, and for each constant here it
     * equals the constant's own name.
     */
    private String value;

    LicenseModelEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Jackson calls this to turn JSON text into a constant. It scans values() for an exact,
     * case-sensitive match, so "subscription" or any unknown text falls through and returns null
     * rather than throwing.
     */
    @JsonCreator
    public static LicenseModelEnum fromValue(String text) {
      for (LicenseModelEnum b : LicenseModelEnum.values()) {
        // A null text never matches because String.equals(null) is false, so fromValue(null) also
        // returns null.
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("licenseModel")
  private LicenseModelEnum licenseModel = null;

  /**
   * Location Tree Type
   */
  public enum LocationTreeTypeEnum {
    /**
     * Uses the same wire-string pattern as LicenseModelEnum. Its BUILDING constant is a different
     * type from TypeEnum.BUILDING, even though both serialize to the same text.
     */
    SIMPLE("SIMPLE"),
    
    BUILDING("BUILDING");

    private String value;

    LocationTreeTypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Case-sensitive scan over the two constants: fromValue("SIMPLE") returns SIMPLE, while
     * fromValue("Simple") returns null.
     */
    @JsonCreator
    public static LocationTreeTypeEnum fromValue(String text) {
      for (LocationTreeTypeEnum b : LocationTreeTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  /**
   * Starts null, and no code in this class applies a default when the JSON omits the value.
   */
  @JsonProperty("locationTreeType")
  private LocationTreeTypeEnum locationTreeType = null;

  @JsonProperty("managerDataSync")
  private Boolean managerDataSync = null;

  @JsonProperty("managerDataSyncKey")
  private String managerDataSyncKey = null;

  @JsonProperty("name")
  private String name = null;

  @JsonProperty("orgNameOverride")
  private String orgNameOverride = null;

  @JsonProperty("origin")
  private String origin = null;

  /**
   * Kept as a String, unlike id and parentId, which are UUIDs, so any text is accepted without a
   * format check.
   */
  @JsonProperty("originId")
  private String originId = null;

  /**
   * Override Destination
   */
  public enum OverrideDestinationEnum {
    /**
     * Five constants, each carrying its own name as its wire string. Adding one needs only a new
     * constant with its string, because fromValue scans values().
     */
    TEST("TEST"),
    
    LAB("LAB"),
    
    INTELIQUENT("INTELIQUENT"),
    
    COMTECH("COMTECH"),
    
    NORTHERN911("NORTHERN911");

    private String value;

    OverrideDestinationEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Returns null for any text outside the five strings, so unknown JSON input leaves
     * overrideDestination set to null.
     */
    @JsonCreator
    public static OverrideDestinationEnum fromValue(String text) {
      for (OverrideDestinationEnum b : OverrideDestinationEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }

  @JsonProperty("overrideDestination")
  private OverrideDestinationEnum overrideDestination = null;

  /**
   * Same UUID type and JSON form as id. Nothing here checks that it differs from id or refers to
   * an existing record.
   */
  @JsonProperty("parentId")
  private UUID parentId = null;

  @JsonProperty("requireLocationInfo")
  private Boolean requireLocationInfo = null;

  @JsonProperty("subtenantEnabled")
  private Boolean subtenantEnabled = null;

  /**
   * Free-form string; this class neither parses nor validates its contents.
   */
  @JsonProperty("supplementalData")
  private String supplementalData = null;

  /**
   * Gets or Sets type
   */
  public enum TypeEnum {
    COMPANY("COMPANY"),
    
    BUILDING("BUILDING"),
    
    LOCATION("LOCATION");

    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Case-sensitive lookup: "LOCATION" maps to LOCATION, while "location" maps to null.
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

  /**
   * Fluent setters like this one assign the value and return this, allowing new
   * CompanyTO().name(n).type(TypeEnum.COMPANY) in one expression.
   */
  public CompanyTO address(AddressTO address) {
    this.address = address;
    return this;
  }

  /**
   * Returns Company Address
   * @return address
  **/
  @ApiModelProperty("")
  public AddressTO getAddress() {
    return address;
  }

  public void setAddress(AddressTO address) {
    this.address = address;
  }

  public CompanyTO alternateDeviceUserID(Boolean alternateDeviceUserID) {
    this.alternateDeviceUserID = alternateDeviceUserID;
    return this;
  }

  /**
   * Alternate Device Id. Defaults to False
   * @return alternateDeviceUserID
  **/
  @ApiModelProperty(required = true, value = "Alternate Device Id. Defaults to False")
  public Boolean isAlternateDeviceUserID() {
    // The required flag on the annotation only feeds API documentation. This getter still returns
    // null when the value was never set, and the class never rejects that.
    return alternateDeviceUserID;
  }

  public void setAlternateDeviceUserID(Boolean alternateDeviceUserID) {
    this.alternateDeviceUserID = alternateDeviceUserID;
  }

  public CompanyTO callRecordingEnabled(Boolean callRecordingEnabled) {
    this.callRecordingEnabled = callRecordingEnabled;
    return this;
  }

  /**
   * Record Company Calls
   * @return callRecordingEnabled
  **/
  @ApiModelProperty(required = true, value = "Record Company Calls")
  public Boolean isCallRecordingEnabled() {
    return callRecordingEnabled;
  }

  public void setCallRecordingEnabled(Boolean callRecordingEnabled) {
    this.callRecordingEnabled = callRecordingEnabled;
  }

  public CompanyTO description(String description) {
    this.description = description;
    return this;
  }

  /**
   * Returns Company description
   * @return description
  **/
  @ApiModelProperty("")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public CompanyTO hasSubtenants(Boolean hasSubtenants) {
    this.hasSubtenants = hasSubtenants;
    return this;
  }

  /**
   * Returns true if Company has Subtenants
   * @return hasSubtenants
  **/
  @ApiModelProperty("")
  public Boolean isHasSubtenants() {
    return hasSubtenants;
  }

  public void setHasSubtenants(Boolean hasSubtenants) {
    this.hasSubtenants = hasSubtenants;
  }

  public CompanyTO id(UUID id) {
    this.id = id;
    return this;
  }

  /**
   * Returns Company id
   * @return id
  **/
  @ApiModelProperty("")
  public UUID getId() {
    return id;
  }

  public void setId(UUID id) {
    this.id = id;
  }

  public CompanyTO informacastToken(String informacastToken) {
    this.informacastToken = informacastToken;
    return this;
  }

  /**
   * Informacast token
   * @return informacastToken
  **/
  @ApiModelProperty("Informacast token")
  public String getInformacastToken() {
    return informacastToken;
  }

  public void setInformacastToken(String informacastToken) {
    this.informacastToken = informacastToken;
  }

  /**
   * Accepts null, which clears the license model; every fluent and void setter in this class
   * behaves the same way.
   */
  public CompanyTO licenseModel(LicenseModelEnum licenseModel) {
    this.licenseModel = licenseModel;
    return this;
  }

  /**
   * License Model
   * @return licenseModel
  **/
  @ApiModelProperty("License Model")
  public LicenseModelEnum getLicenseModel() {
    return licenseModel;
  }

  public void setLicenseModel(LicenseModelEnum licenseModel) {
    this.licenseModel = licenseModel;
  }

  public CompanyTO locationTreeType(LocationTreeTypeEnum locationTreeType) {
    this.locationTreeType = locationTreeType;
    return this;
  }

  /**
   * Location Tree Type. Defaults to 'BUILDING'
   * @return locationTreeType
  **/
  @ApiModelProperty("Location Tree Type. Defaults to 'BUILDING'")
  public LocationTreeTypeEnum getLocationTreeType() {
    return locationTreeType;
  }

  public void setLocationTreeType(LocationTreeTypeEnum locationTreeType) {
    this.locationTreeType = locationTreeType;
  }

  public CompanyTO managerDataSync(Boolean managerDataSync) {
    this.managerDataSync = managerDataSync;
    return this;
  }

  /**
   * Manager Data Sync flag
   * @return managerDataSync
  **/
  @ApiModelProperty(required = true, value = "Manager Data Sync flag")
  public Boolean isManagerDataSync() {
    // As with the other Boolean flags, null here means the value was absent, which is distinct
    // from false, so callers testing it must handle three states.
    return managerDataSync;
  }

  public void setManagerDataSync(Boolean managerDataSync) {
    this.managerDataSync = managerDataSync;
  }

  public CompanyTO managerDataSyncKey(String managerDataSyncKey) {
    this.managerDataSyncKey = managerDataSyncKey;
    return this;
  }

  /**
   * Manager Data Sync Key
   * @return managerDataSyncKey
  **/
  @ApiModelProperty("Manager Data Sync Key")
  public String getManagerDataSyncKey() {
    return managerDataSyncKey;
  }

  public void setManagerDataSyncKey(String managerDataSyncKey) {
    this.managerDataSyncKey = managerDataSyncKey;
  }

  public CompanyTO name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Returns Company name
   * @return name
  **/
  @ApiModelProperty("")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public CompanyTO orgNameOverride(String orgNameOverride) {
    this.orgNameOverride = orgNameOverride;
    return this;
  }

  /**
   * Returns Company Organization Name override
   * @return orgNameOverride
  **/
  @ApiModelProperty("")
  public String getOrgNameOverride() {
    return orgNameOverride;
  }

  public void setOrgNameOverride(String orgNameOverride) {
    this.orgNameOverride = orgNameOverride;
  }

  public CompanyTO origin(String origin) {
    this.origin = origin;
    return this;
  }

  /**
   * Returns Company Origin
   * @return origin
  **/
  @ApiModelProperty("")
  public String getOrigin() {
    return origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public CompanyTO originId(String originId) {
    this.originId = originId;
    return this;
  }

  /**
   * Returns Company Origin ID
   * @return originId
  **/
  @ApiModelProperty("")
  public String getOriginId() {
    return originId;
  }

  public void setOriginId(String originId) {
    this.originId = originId;
  }

  public CompanyTO overrideDestination(OverrideDestinationEnum overrideDestination) {
    this.overrideDestination = overrideDestination;
    return this;
  }

  /**
   * Override Destination. Defaults to 'NULL'
   * @return overrideDestination
  **/
  @ApiModelProperty("Override Destination. Defaults to 'NULL'")
  public OverrideDestinationEnum getOverrideDestination() {
    // Returns null both when the value is unset and when the JSON carried text that fromValue did
    // not recognize, so this getter cannot tell the two cases apart.
    return overrideDestination;
  }

  public void setOverrideDestination(OverrideDestinationEnum overrideDestination) {
    this.overrideDestination = overrideDestination;
  }

  public CompanyTO parentId(UUID parentId) {
    this.parentId = parentId;
    return this;
  }

  /**
   * Returns Company parent ID
   * @return parentId
  **/
  @ApiModelProperty("")
  public UUID getParentId() {
    return parentId;
  }

  public void setParentId(UUID parentId) {
    this.parentId = parentId;
  }

  public CompanyTO requireLocationInfo(Boolean requireLocationInfo) {
    this.requireLocationInfo = requireLocationInfo;
    return this;
  }

  /**
   * Require Location Info
   * @return requireLocationInfo
  **/
  @ApiModelProperty(required = true, value = "Require Location Info")
  public Boolean isRequireLocationInfo() {
    return requireLocationInfo;
  }

  public void setRequireLocationInfo(Boolean requireLocationInfo) {
    this.requireLocationInfo = requireLocationInfo;
  }

  public CompanyTO subtenantEnabled(Boolean subtenantEnabled) {
    this.subtenantEnabled = subtenantEnabled;
    return this;
  }

  /**
   * Returns true if subtenants are enabled for the Company
   * @return subtenantEnabled
  **/
  @ApiModelProperty("")
  public Boolean isSubtenantEnabled() {
    return subtenantEnabled;
  }

  public void setSubtenantEnabled(Boolean subtenantEnabled) {
    this.subtenantEnabled = subtenantEnabled;
  }

  public CompanyTO supplementalData(String supplementalData) {
    this.supplementalData = supplementalData;
    return this;
  }

  /**
   * Returns Company supplemental data
   * @return supplementalData
  **/
  @ApiModelProperty("")
  public String getSupplementalData() {
    return supplementalData;
  }

  public void setSupplementalData(String supplementalData) {
    this.supplementalData = supplementalData;
  }

  public CompanyTO type(TypeEnum type) {
    this.type = type;
    return this;
  }

  /**
   * Returns Company Type
   * @return type
  **/
  @ApiModelProperty("")
  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass equality means only exact CompanyTO instances compare equal; a subclass instance
    // never does.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CompanyTO companyTO = (CompanyTO) o;
    // Objects.equals treats two nulls as equal, so two fresh instances with every field unset are
    // equal. Enum fields compare by identity, while Boolean and UUID fields compare by value.
    return Objects.equals(this.address, companyTO.address) &&
        Objects.equals(this.alternateDeviceUserID, companyTO.alternateDeviceUserID) &&
        Objects.equals(this.callRecordingEnabled, companyTO.callRecordingEnabled) &&
        Objects.equals(this.description, companyTO.description) &&
        Objects.equals(this.hasSubtenants, companyTO.hasSubtenants) &&
        Objects.equals(this.id, companyTO.id) &&
        Objects.equals(this.informacastToken, companyTO.informacastToken) &&
        Objects.equals(this.licenseModel, companyTO.licenseModel) &&
        Objects.equals(this.locationTreeType, companyTO.locationTreeType) &&
        Objects.equals(this.managerDataSync, companyTO.managerDataSync) &&
        Objects.equals(this.managerDataSyncKey, companyTO.managerDataSyncKey) &&
        Objects.equals(this.name, companyTO.name) &&
        Objects.equals(this.orgNameOverride, companyTO.orgNameOverride) &&
        Objects.equals(this.origin, companyTO.origin) &&
        Objects.equals(this.originId, companyTO.originId) &&
        Objects.equals(this.overrideDestination, companyTO.overrideDestination) &&
        Objects.equals(this.parentId, companyTO.parentId) &&
        Objects.equals(this.requireLocationInfo, companyTO.requireLocationInfo) &&
        Objects.equals(this.subtenantEnabled, companyTO.subtenantEnabled) &&
        Objects.equals(this.supplementalData, companyTO.supplementalData) &&
        Objects.equals(this.type, companyTO.type);
  }

  @Override
  public int hashCode() {
    // Hashes the same 21 fields that equals compares, so equal objects share a hash code. Changing
    // any field after the object is placed in a HashSet, or used as a HashMap key, changes its
    // hash and strands the entry.
    return Objects.hash(address, alternateDeviceUserID, callRecordingEnabled, description, hasSubtenants, id, informacastToken, licenseModel, locationTreeType, managerDataSync, managerDataSyncKey, name, orgNameOverride, origin, originId, overrideDestination, parentId, requireLocationInfo, subtenantEnabled, supplementalData, type);
  }


  @Override
  public String toString() {
    // Builds one labelled line per field. Each value passes through toIndentedString, so a nested
    // value's inner lines sit indented beneath its label.
    StringBuilder sb = new StringBuilder();
    sb.append("class CompanyTO {\n");
    
    sb.append("    address: ").append(toIndentedString(address)).append("\n");
    sb.append("    alternateDeviceUserID: ").append(toIndentedString(alternateDeviceUserID)).append("\n");
    sb.append("    callRecordingEnabled: ").append(toIndentedString(callRecordingEnabled)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    hasSubtenants: ").append(toIndentedString(hasSubtenants)).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    informacastToken: ").append(toIndentedString(informacastToken)).append("\n");
    sb.append("    licenseModel: ").append(toIndentedString(licenseModel)).append("\n");
    sb.append("    locationTreeType: ").append(toIndentedString(locationTreeType)).append("\n");
    sb.append("    managerDataSync: ").append(toIndentedString(managerDataSync)).append("\n");
    sb.append("    managerDataSyncKey: ").append(toIndentedString(managerDataSyncKey)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    orgNameOverride: ").append(toIndentedString(orgNameOverride)).append("\n");
    sb.append("    origin: ").append(toIndentedString(origin)).append("\n");
    sb.append("    originId: ").append(toIndentedString(originId)).append("\n");
    // Enum values print their wire string through their toString override, for example
    // "overrideDestination: TEST".
    sb.append("    overrideDestination: ").append(toIndentedString(overrideDestination)).append("\n");
    sb.append("    parentId: ").append(toIndentedString(parentId)).append("\n");
    sb.append("    requireLocationInfo: ").append(toIndentedString(requireLocationInfo)).append("\n");
    sb.append("    subtenantEnabled: ").append(toIndentedString(subtenantEnabled)).append("\n");
    sb.append("    supplementalData: ").append(toIndentedString(supplementalData)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as the literal text null instead of causing a NullPointerException on toString.
    if (o == null) {
      return "null";
    }
    // Only newlines after the first line gain indentation, because the caller has already written
    // the label on the first line. For example, the text "A\nB" becomes "A\n    B".
    return o.toString().replace("\n", "\n    ");
  }
}

package ai.brireno.medialabads;

import com.google.gson.annotations.SerializedName;

class OpportunityData {

  /**
   * User latitude
   */
  @SerializedName("latitude") private double latitude;

  /*
   * User longitude
   */
  @SerializedName("longitude") private double longitude;

  /*
   * Source of location information
   */
  @SerializedName("location_source") private String locationSource;

  /*
   * Type of devices platform
   */
  @SerializedName("platform") private String platform;

  /*
   * Advertising identifier
   */
  @SerializedName("aaid") private String aaid;

  /*
   * SHA-1 hash of device id
   */
  @SerializedName("device_sha1") private String deviceSha1;

  /*
   * MD5 hash of device id
   */
  @SerializedName("device_md5") private String deviceMd5;

  /*
   * Limited ad tracking enabled
   */
  @SerializedName("limited_ad_tracking") private boolean limitedAdTracking;

  /*
   * User carrier
   */
  @SerializedName("carrier") private String carrier;

  /*
   * User reported/ auto detected gender
   */
  @SerializedName("gender") private String gender;

  /*
   * User reported/ auto detected age
   */
  @SerializedName("age") private int age;

  /**
   * Public no-arg constructor allows Gson to build the object when parsing.
   */
  public OpportunityData(){

  }

  /**
   * All fields are set as passed; no range checks on latitude, longitude or age.
   */
  OpportunityData(double latitude, double longitude, String locationSource, String platform, String aaid, String deviceSha1,
      String deviceMd5, boolean limitedAdTracking, String carrier, String gender, int age) {

    this.latitude = latitude;
    this.longitude = longitude;
    this.locationSource = locationSource;
    this.platform = platform;
    this.aaid = aaid;
    this.deviceSha1 = deviceSha1;
    this.deviceMd5 = deviceMd5;
    this.limitedAdTracking = limitedAdTracking;
    this.carrier = carrier;
    this.gender = gender;
    this.age = age;
  }
}

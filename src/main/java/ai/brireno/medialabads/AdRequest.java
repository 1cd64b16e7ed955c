package ai.brireno.medialabads;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

class AdRequest {

  @SerializedName("opportunity_data") private OpportunityData opportunityData;

  /*
   * Name of application - required, used for setting up third party SSP's
   */
  @SerializedName("app_name") private String appName;
  @SerializedName("uid") private String uid;

  /*
   * Ad unit name - Unique name for location ad view in app
   */
  @SerializedName("ad_unit") private String adUnit;

  /*
   * TODO - Specify time to allow auction to arrange list of Bids
   */
  @SerializedName("auction_timeout") private long auctionTimeout = -1;

  /**
   * Shared by every request and never assigned here, so testParams stays null unless it is set
   * elsewhere.
   */
  private static JsonObject defaultParams;

  /*
   * Additional info that will be sent to the auction engine
   */
  @SerializedName("test_params") private JsonObject testParams;

  /**
   * Public no-arg constructor lets Gson build the object during parsing.
   */
  public AdRequest(){
    // allow default ctr for parsing
  }

  AdRequest(String appName, String uuid, String adUnit) {
    this.appName = appName;
    this.uid = uuid;
    this.adUnit = adUnit;
    this.testParams = defaultParams;
  }

  void setOpportunityData(OpportunityData opportunityData) {
    this.opportunityData = opportunityData;
    // Resets testParams alongside the opportunity data so both reflect the current defaults.
    this.testParams = defaultParams;
  }
}

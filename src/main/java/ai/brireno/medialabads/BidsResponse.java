/*
 * Gson target for the bids/request response, reading its "bids" array.
 */
package ai.brireno.medialabads;

import com.google.gson.annotations.SerializedName;

class BidsResponse {
  @SerializedName("bids") private Bid[] bids;
  Bid[] getBids(){return bids;}
}

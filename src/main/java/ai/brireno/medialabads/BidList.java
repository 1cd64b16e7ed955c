/*
 * Serialized as the {"bids": [...]} JSON body of the bids/invalidate POST; fields marked
 * Bid.BidField are left out.
 */
package ai.brireno.medialabads;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wrapper bids json list
 */
class BidList {
  @SerializedName("bids") private ArrayList<Bid> bids;

  BidList(ArrayList<Bid> bids) {
    this.bids = bids;
  }

  ArrayList<Bid> getBids() {
    return bids;
  }
}

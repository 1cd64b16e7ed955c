/*
 * Carries one bid as deserialized by Gson, with each field mapped from a snake_case JSON key and
 * targeting kept as a raw JsonObject. Identity rests on the bid id alone, so two Bid objects with
 * the same id are equal whatever their other fields hold.
 */
package ai.brireno.medialabads;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

class Bid {
    /**
     * Runtime-visible marker placed on the creative, render and pixel fields. It can be read
     * through reflection and adds no behaviour by itself.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface BidField { }

    @SerializedName("bid_id")
    private String bidId;
    @SerializedName("value")
    private int bidValue;
    @SerializedName("targeting")
    private JsonObject targeting;
    @BidField
    @SerializedName("creative")
    private String creative;
    @BidField
    @SerializedName("direct_render")
    private boolean directRender;
    @SerializedName("bidder_name")
    private String bidderName;
    @SerializedName("placement_id")
    private String placementId;
    @BidField
    @SerializedName("impression_pixels")
    private String [] impressionPixels;
    @BidField
    @SerializedName("view_pixels")
    private String [] viewPixels;
    @BidField
    @SerializedName("click_pixels")
    private String [] clickPixels;

    String getBidId() { return bidId; }
    int getBidValue() {
        return bidValue;
    }
    JsonObject getTargeting() { return targeting; }
    String getCreative() { return creative; }
    String getBidderName() { return bidderName; }
    @Override
    public boolean equals(Object other) {
        // When this bid's id was never set, the call throws NullPointerException, because bidId is
        // dereferenced without a check.
        return other instanceof Bid && bidId.equals(((Bid) other).bidId);
    }

    String getPlacementId() { return placementId; }
    String[] getImpressionPixels() { return impressionPixels; }
    String[] getViewPixels() { return viewPixels; }
    String[] getClickPixels() { return clickPixels; }
    public boolean isDirectRender() { return directRender; }
}

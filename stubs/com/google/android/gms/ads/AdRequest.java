// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads, not served by
// any registry): an empty request, as its Builder builds it with no targeting.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Google Mobile Ads' MediationAdRequest (com.google.android.gms:play-services-ads, not
// served by any registry): the request a mediation adapter receives; the app's custom event reads
// nothing from it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}

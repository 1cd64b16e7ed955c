// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms:
// play-services-ads-identifier, not served by any registry). There is no Play services here: it
// answers the all-zero advertising id with limit-ad-tracking on, as a device whose user opted out.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        // A fixed answer here; the real call throws if made on the main thread.
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}

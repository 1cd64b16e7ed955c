// Stand-in for the ironSource mediation SDK's IntegrationHelper (not served by any registry): there
// are no ad network adapters to check, so validation only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "ironSource stand-in: no adapters to validate");
    }
}

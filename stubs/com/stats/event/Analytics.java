// Stand-in for com.stats.event.Analytics, an analytics library not served by any registry: events are
// only written to the log, nothing is sent.
package com.stats.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        Log.d("Analytics", event + " " + params);
    }
}

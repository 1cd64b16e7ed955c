/*
 * Gson target for the session/init response: a viewed wait time and an array of URLs, left at 0
 * and null when absent.
 */
package ai.brireno.medialabads;

import com.google.gson.annotations.SerializedName;

class SessionInfo {
    @SerializedName("viewed_wait_time") private long viewedWaitTime;
    @SerializedName("urls") private String[] urls;

    long getViewedWaitTime(){
        return viewedWaitTime;
    }

    String[] getUrls(){
        return urls;
    }
}

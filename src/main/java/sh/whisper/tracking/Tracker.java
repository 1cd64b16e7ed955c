package sh.whisper.tracking;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts events to the tracking server through TrackingClient. Each event is one JSON object sent
 * as the form field "data": the event name, the user and app given to init, the platform and the
 * time, then one field per attribute pair (a JsonElement value stays JSON, any other is text).
 */
public class Tracker {
    private static final String TAG = "WhisperTracker";
    /**
     * Created once when the class loads and shared by every caller.
     */
    private static final Tracker instance = new Tracker();

    /**
     * volatile, so values set by init on one thread are seen by track on another.
     */
    private volatile String userId;
    private volatile String appName;

    private Tracker() {
    }

    public static Tracker getInstance() {
        return instance;
    }

    /**
     * Events tracked before this carry no user and app.
     */
    public void init(Context context, String userId) {
        this.appName = context.getPackageName();
        this.userId = userId;
    }

    /**
     * Each call sends one request; nothing is batched or kept for later.
     */
    public void track(String event, Pair... attrs) {
        JsonObject data = new JsonObject();
        data.addProperty("event", event);
        // Before init, uid and app_name are null.
        data.addProperty("uid", userId);
        data.addProperty("app_name", appName);
        data.addProperty("platform", "android");
        data.addProperty("timestamp", System.currentTimeMillis());
        if (attrs != null) {
            for (Pair attr : attrs) {
                // Pairs without a key are skipped; a null value is still added as null.
                if (attr == null || attr.first == null) {
                    continue;
                }
                // Any key type becomes text, so the Integer 3 gives "3".
                String key = String.valueOf(attr.first);
                if (attr.second instanceof JsonElement) {
                    // A later key replaces an earlier one, so an attribute named "event" or "uid"
                    // overwrites that fixed field.
                    data.add(key, (JsonElement) attr.second);
                } else {
                    data.addProperty(key, attr.second == null ? null : String.valueOf(attr.second));
                }
            }
        }
        // Sent asynchronously; a failed event is only logged and never resent.
        TrackingClient.getInstance().track(data.toString()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.log(TAG, "Tracking " + event + " failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.log(TAG, "Tracking " + event + " failed: " + t);
            }
        });
    }
}

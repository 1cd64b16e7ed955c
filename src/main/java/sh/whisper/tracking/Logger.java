package sh.whisper.tracking;

import android.util.Log;

/**
 * Debug log of the tracking client (each request as a curl command).
 */
class Logger {
    static void log(String tag, String msg) {
        // Always at debug level, failures included.
        Log.d(tag, msg);
    }
}

/*
 * Wraps android.util.Log, formatting printf-style messages and deciding whether to log from two
 * sources: a public static flag and an optional logger.json file. The file is read once from the
 * external storage root when the class loads, and logging happens when either source says enabled.
 */
package com.drateza.comic.log;

import android.os.Environment;
import android.util.Log;

import com.drateza.comic.util.AppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;

public class Logger {
    private static LoggerConfig config;
    public static boolean enabled = true;

    static {
        FileInputStream fileInputStream = null;
        // Any failure here is swallowed and leaves config null; a missing file, for example, makes
        // the FileInputStream constructor throw before the exists check runs.
        try {
            File file = Environment.getExternalStorageDirectory();
            File logFile = new File(file, "logger.json");
            fileInputStream = new FileInputStream(logFile);
            if (logFile.exists() && logFile.canRead()) {
                String data = AppUtils.readStreamToString(fileInputStream);
                Gson gson = new Gson();
                // Gson maps the JSON field enabled onto LoggerConfig.enabled, as in
                // {"enabled":true}.
                config = gson.fromJson(data, LoggerConfig.class);
            }
        } catch (Exception ignored) {
        } finally {
            AppUtils.closeQuietly(fileInputStream);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (!isEnabled()) {
            return;
        }

        Log.d(tag, formatMessage(format, args));
    }

    /**
     * If formatting throws, for example "page %d" with args {"x"}, the stack trace is printed and
     * the raw format string is logged instead.
     */
    private static String formatMessage(String format, Object[] args) {
        StringBuffer sb = new StringBuffer();
        try {
            // args is null only when a caller passes null explicitly; a call with no arguments
            // gives an empty array, which still goes through String.format.
            if (args != null) {
                format = String.format(format, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sb.append(format);
        return sb.toString();
    }

    public static void warn(String tag, String format, Object... args) {
        if (!isEnabled()) {
            return;
        }

        Log.w(tag, formatMessage(format, args));
    }

    public static boolean isEnabled() {
        // Because the static flag starts true, messages are logged until code sets Logger.enabled
        // to false; after that, only a config with enabled true keeps logging on.
        return (config != null && config.enabled) || enabled;
    }
}

/*
 * Wraps android.util.Log so that every level writes only while the static enabled flag is true;
 * the flag starts false, so nothing is logged until it is set.
 */
package ai.brireno.medialabads;

import android.util.Log;

class Logger {
  static boolean enabled;

  static void debug(String tag, String msg) {
    if (enabled) {
      Log.d(tag, msg);
    }
  }

  static void verbose(String tag, String msg) {
    if (enabled) {
      Log.v(tag, msg);
    }
  }

  static void info(String tag, String msg) {
    if (enabled) {
      Log.i(tag, msg);
    }
  }

  static void error(String tag, String msg) {
    if (enabled) {
      Log.e(tag, msg);
    }
  }

  static void warn(String tag, String msg) {
    if (enabled) {
      Log.w(tag, msg);
    }
  }
}

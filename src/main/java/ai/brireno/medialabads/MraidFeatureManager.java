/*
 * Carries out native features that an MRAID ad asks for: opening a URL or a video in another app,
 * adding a calendar event described as JSON, and saving a picture. Each action that needs a device
 * permission first checks it through hasPermission and quietly does nothing when it is missing.
 * Activities are started from the stored context with FLAG_ACTIVITY_NEW_TASK, and failures to
 * start them are caught rather than thrown.
 */
package ai.brireno.medialabads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Handle required MRAID feature functions
 */

class MraidFeatureManager {

  private Context context;

  /**
   * List of all features we handle
   */
  enum PermissionType {
    SMS,
    TEL,
    CALENDAR,
    STORE_PICTURE,
    INLINE_VIDEO,
    VPAID,
    LOCATION
  }

  MraidFeatureManager(Context context) {
    this.context = context;
  }

  private void downloadImage(String uri) {
    if (TextUtils.isEmpty(uri)) {
      Logger.error("AnaMraidNativeFeatureManager", "downloadImage - null url");
      return;
    }

    // URI.create throws IllegalArgumentException on a malformed string; such a uri is dropped.
    URI u;
    try {
      u = URI.create(uri);
    } catch (IllegalArgumentException e) {
      Logger.error("AnaMraidNativeFeatureManager", "downloadImage - malformed url: " + uri);
      return;
    }
    // Only the last path segment is kept as the file name, so a path such as /a/b/pic.png becomes
    // pic.png, with any query ignored; a URI with no path stops here.
    String file = u.getPath();
    if (file == null) {
      return;
    }

    uri = new File(file).getName();

    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // TODO: test against other OS
    File target = new File(dir, uri);

    // TODO: download image
  }

  /**
   * Returns an empty map unless description, start and end are all present; a JSON error is logged
   * and the method returns whatever was put before it.
   */
  private Map<String, Object> parseEventDetails(String params) {
    Map<String, Object> map = new HashMap<>();

    try {
      JSONObject json = new JSONObject(params);
      if (!json.has("description") || !json.has("start") || !json.has("end")) {
        return map;
      }

      // extract params from details
      map.put(CalendarContract.Events.TITLE, json.optString("description"));
      // Times are stored as Long epoch milliseconds, which addCalendarEvent passes on as long
      // extras.
      map.put(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(json.optString("start")).getTime());
      map.put(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(json.optString("end")).getTime());

      String location = json.optString("location");
      if(!TextUtils.isEmpty(location)){
        map.put(CalendarContract.Events.EVENT_LOCATION, location);
      }
    } catch (JSONException e) {
      Logger.error("AnaMraidNativeFeatureManager", "ex: " + e);
    }

    return map;
  }

  /**
   * Tries a minute-precision pattern first, then one with seconds, both ending in a numeric time
   * zone; if neither pattern parses, the result is null.
   */
  private Date parseDate(String date) {
    Date res = null;
    try {
      res = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ", Locale.US).parse(date);
    } catch (ParseException e) { /* give it a go */ }

    if (res == null) {
      try {
        res = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).parse(date);
      } catch (ParseException e) {
        return res;
      }
    }

    return res;
  }

  void openUrl(String url) {
    openUrl(url, null);
  }

  /**
   * Open url with given mime type in new activity
   */
  void openUrl(String url, String mime) {
    if (TextUtils.isEmpty(url)) {
      Logger.error("AnaMraidNativeFeatureManager", "runCommandInNewActivity - null url");
      return;
    }

    Intent i = new Intent();
    i.setAction(Intent.ACTION_VIEW);
    // A MIME type lets callers such as playVideo target a kind of app; with no type the system
    // matches on the URI alone.
    if (TextUtils.isEmpty(mime)) {
      i.setData(Uri.parse(url));
    } else {
      i.setDataAndType(Uri.parse(url), mime);
    }
    // Needed because the context may not be an Activity, and starting an activity from any other
    // context requires a new task.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      // Failures such as no app being able to handle the intent are dropped silently.
      context.startActivity(i);
    } catch (Exception e) {
    }
  }

  /**
   * Ensure permission allows us to complete the needed task
   */
  boolean hasPermission(PermissionType pt) {

    // Each case maps one feature to a runtime permission check; INLINE_VIDEO and VPAID return
    // fixed values instead.
    switch (pt) {
      case SMS:
        return ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PERMISSION_GRANTED;

      case TEL:
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED;

      case CALENDAR:
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PERMISSION_GRANTED;

      case STORE_PICTURE:
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;

      case INLINE_VIDEO:
        // TODO - return val based on context
        return true;

      case VPAID:
        // TODO - return val based on context
        return false;

      case LOCATION:
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED;

    }
    return false;
  }

  /**
   * Parse the string details and add an event to the calendar
   */
  void addCalendarEvent(String event) {
    // Without WRITE_CALENDAR the method returns at once, and nothing is logged.
    if(!hasPermission(PermissionType.CALENDAR)){
      return;
    }

    final Intent intent = new Intent(Intent.ACTION_INSERT)
        .setType("vnd.android.cursor.item/event");

    try {
      Map<String, Object> params = parseEventDetails(event);
      for (String key : params.keySet()) {
        Object val = params.get(key);
        // Each value is put with the extra type that matches its boxed class; anything that is not
        // a Long or an Integer is cast to String, which covers title and location.
        if (val instanceof Long) {
          intent.putExtra(key, (long) val);
        } else if (val instanceof Integer) {
          intent.putExtra(key, (int) val);
        } else {
          intent.putExtra(key, (String) val);
        }
      }

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

    } catch (Exception e) {
      Logger.debug("AnaMraidNativeFeatureManager", "Calendar ex: " + e);
    }
  }

  void playVideo(String uri) {
    if (hasPermission(PermissionType.INLINE_VIDEO)) {
      // we won't support inline for the time being
      openUrl(uri, "video/*");
    }
  }

  /**
   * Download the image to storage
   */
  void storePicture(String uri) {
    if (hasPermission(PermissionType.STORE_PICTURE)) {
      // Toast.makeText needs a thread with a Looper, so this is normally called on the main
      // thread.
      Toast.makeText(context, "Downloading image to gallery...", Toast.LENGTH_SHORT)
          .show();
      downloadImage(uri);
    }
  }
}

/*
 * Gathers device signals for bid requests: the advertising id and its limited-ad-tracking flag,
 * the carrier name, and SHA-1 and MD5 hex digests of ANDROID_ID. One shared instance holds them;
 * fetchAdvertisingInfo fills the fields, and the getters return whatever has been loaded so far.
 * Advertising values are cached in default shared preferences, so a fresh lookup, which may run on
 * a background thread, starts from the last known values.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import sh.whisper.tracking.Tracker;

/**
 * For providing device info to /bids
 *
 */
class DeviceInfo {
  private static final DeviceInfo instance =
      new DeviceInfo();

  private String deviceSha1;
  private String deviceMd5;
  /**
   * volatile because the background lookup writes these fields while other threads read them.
   */
  private volatile String aaid;
  private volatile boolean limitedAdTracking;
  private String carrier;

  private DeviceInfo() {
    // private ctr
  }

  static DeviceInfo getInstance() {
    return instance;
  }

  private String sha1(String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.reset();

      return toHex(digest.digest(s.getBytes("UTF-8")));

    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      return null;
    }
  }

  /**
   * Writes two lowercase hex digits per byte, high nibble first; the do-while runs exactly twice.
   * Masking after the shift drops the sign bits, so byte -1 (0xFF) gives "ff" and 0x3A gives "3a".
   */
  private static String toHex(byte[] buf) {
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < buf.length; i++) {
      int halfbyte = (buf[i] >>> 4) & 0x0F;
      int two_halfs = 0;

      do {
        if ((0 <= halfbyte) && (halfbyte <= 9)) {
          result.append((char) ('0' + halfbyte));
        } else {
          result.append((char) ('a' + (halfbyte - 10)));
        }

        halfbyte = buf[i] & 0x0F;
      } while (two_halfs++ < 1);
    }

    return result.toString();
  }

  private String md5(final String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes(), 0, s.length());
      byte[] messageDigest = digest.digest();

      // Create Hex String
      Formatter formatter = new Formatter();
      // An MD5 digest is always 16 bytes; %02x on a byte prints it unsigned, so -1 prints as ff.
      for (int i = 0; i < 16; i++) {
        formatter.format("%02x", messageDigest[i]);
      }

      String ret = formatter.toString();
      formatter.close();
      return ret;
    } catch (NoSuchAlgorithmException e) {
      return "";
    }
  }

  private void loadDeviceIds(Context context) {
    String androidId = Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ANDROID_ID);

    if (androidId != null) {
      this.deviceSha1 = sha1(androidId);
      this.deviceMd5 = md5(androidId);
    }
  }

  void fetchAdvertisingInfo(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // pull out cached data - use this until we can request more up to date info
    aaid = prefs.getString("ai.brireno.aaid", null);
    limitedAdTracking = prefs.getBoolean("ai.brireno.limited_ad_tracking", false);
    Logger.verbose("DeviceInfo", "Restored from cache - id: "+aaid+" limitedAdTracking: "+limitedAdTracking);

    // Runs on a new thread when called from the main looper, so the advertising id lookup does not
    // block it; otherwise it runs inline, and this method returns only after it finishes.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          // Cannot call in main thread
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

          if (adInfo != null) {
            limitedAdTracking = adInfo.isLimitAdTrackingEnabled();
            prefs.edit().putBoolean("ai.brireno.limited_ad_tracking", limitedAdTracking).apply();

            aaid = adInfo.getId();
            prefs.edit().putString("ai.brireno.aaid", aaid).apply();
          }
        } catch (final Exception e) {
          // A failed lookup keeps the cached values and is only reported as a tracking event; the
          // carrier is still read afterwards.
          Tracker.getInstance().track("ANA Advertising Info Error", new Pair[0]);
        }

        // carrier id
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
          carrier = manager.getNetworkOperatorName();
        }
      }
    };

    if (Looper.myLooper() == Looper.getMainLooper()) {
      // cannot call within main thread
      new Thread(r).start();
    } else {
      r.run();
    }

    // Device hashes are computed on the calling thread; when there is no ANDROID_ID both stay
    // null.
    loadDeviceIds(context);
  }

  /**
   * If app / google services didn't see fit to initialize this, do it now
   */
  String getAaid(Context context) {
    // On the main thread the refresh runs asynchronously, so this returns the cached id, which may
    // still be null on first run.
    if (aaid == null) {
      fetchAdvertisingInfo(context);
    }
    return aaid;
  }

  boolean isLimitedAdTracking() {
    return limitedAdTracking;
  }

  String getDeviceSha1() {
    return deviceSha1;
  }

  String getDeviceMd5() {
    return deviceMd5;
  }

  String getCarrier() {
    return carrier;
  }
}

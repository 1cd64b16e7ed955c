package com.drateza.comic.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class AppUtils {
    /**
     * Only the web address of the page; getFacebookUrl wraps it for the Facebook app when
     * FACEBOOK_PACKAGE is installed.
     */
    private static final String FACEBOOK_PAGE = "https://www.facebook.com/comicreader.example";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * MD5 of the installed package's signing certificate, as lowercase hex, or null when it can't
     * be read.
     */
    public static String getSignatureMd5(Context context) {
        // getSignature gives null when the package or its signatures can't be read, and that null
        // is passed straight through.
        byte[] cert = getSignature(context);
        return cert == null ? null : md5Hex(cert);
    }

    /**
     * SHA-1 of the installed package's signing certificate, as uppercase hex, or null.
     */
    public static String getSignatureSha1(Context context) {
        byte[] cert = getSignature(context);
        // Locale.US keeps the upper-casing the same on every device locale; a SHA-1 gives 40 hex
        // characters.
        return cert == null ? null : hex(digest("SHA-1", cert)).toUpperCase(Locale.US);
    }

    /**
     * Only the first signing certificate is used, so the value ignores any further signers.
     */
    private static byte[] getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A package info without signatures counts the same as an unknown package.
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Always 32 lowercase hex characters, because MD5 yields 16 bytes.
     */
    public static String md5Hex(byte[] data) {
        return hex(digest("MD5", data));
    }

    /**
     * Java platforms must provide MD5 and SHA-1, so the IllegalStateException is not expected for
     * the two names used here.
     */
    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xff turns the signed byte into 0..255, so -16 prints "f0" and not "fffffff0";
            // %02x pads 10 to "0a".
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * MD5 of the device's ANDROID_ID.
     */
    public static String getAndroidIdHash(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the text "null", so the result is never null.
        return md5Hex(String.valueOf(androidId).getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Reads to the end but leaves the stream open; the caller closes it. The whole content is held
     * in memory.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        // Decoding waits until every byte is read, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return outputStream.toString("UTF-8");
    }

    /**
     * Null is accepted, and an IOException from close is dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Skips the part at the start of text that it shares with prefix and returns the rest;
     * ("One Piece", "One Piece 12") gives " 12". A null prefix returns text.
     */
    public static String getSuffixFromMismatch(String prefix, String text) {
        // A null text gives null back.
        if (prefix == null || text == null) {
            return text;
        }
        int i = 0;
        // Compares no further than the shorter string. ("One Piece 12", "One") gives "", and equal
        // strings also give "".
        int n = Math.min(prefix.length(), text.length());
        while (i < n && prefix.charAt(i) == text.charAt(i)) {
            i++;
        }
        // ("ab", "ax") stops at index 1 and gives "x".
        return text.substring(i);
    }

    /**
     * The strings joined with the separator; null for no array.
     */
    public static String joinStrings(String separator, String[] strings) {
        // An empty array gives "". A null element is appended as "null", and so is a null
        // separator.
        if (strings == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(strings[i]);
        }
        return builder.toString();
    }

    /**
     * Offers the text to other apps through a chooser.
     */
    public static void shareText(Activity activity, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is the activity that is started, so a missing target app is shown inside the
        // chooser and not thrown here.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Language code of the device's locale, e.g. "en".
     */
    public static String getAppLanguage() {
        // Reads the default locale at call time, so a locale change shows up on the next call.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Opens an http(s) link in a browser.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE limits the targets to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startView(context, intent);
    }

    /**
     * Opens a link of any scheme (e.g. market://) in the app that handles it.
     */
    public static void openUrl(Context context, String url) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startView(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shows a toast instead of crashing when nothing handles the link, and names the URI
            // in it.
            Toast.makeText(context, "No app can open " + intent.getData(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Facebook page, through the Facebook app when it is installed.
     */
    public static String getFacebookUrl(Context context) {
        if (isPackageInstalled(context, FACEBOOK_PACKAGE)) {
            // The page address goes in href for the Facebook app to open.
            return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE;
        }
        return FACEBOOK_PAGE;
    }

    /**
     * Opens this app's page in the store, or on the store's web site without a store app.
     */
    public static void openMarket(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // No NEW_TASK flag here, because the start comes from an Activity.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // openInBrowser shows its own toast if no browser exists either.
            openInBrowser(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the bare package info; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the launcher's home screen.
     */
    public static void goToHomeScreen(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The home activity belongs to the launcher, so it is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The resource id the theme attribute points at, e.g. the color resource of colorAccent.
     */
    public static int resolveThemeAttrId(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // resourceId stays 0 when the attribute is missing from the theme or holds a literal value
        // rather than a reference.
        return value.resourceId;
    }
}

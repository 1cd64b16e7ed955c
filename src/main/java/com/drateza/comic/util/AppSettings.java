package com.drateza.comic.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in one SharedPreferences file.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_THEME_COLOR = "theme_color";
    private static final String KEY_HEAD_IMAGE = "head_image";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FEEDBACK_SHOWN = "feedback_shown";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_LOCK_HASH = "lock_hash";
    private static final String KEY_PATH_HIDDEN = "path_hidden";
    private static final String KEY_FAVORITE_BACKUP = "favorite_backup";
    private static final String KEY_HISTORY_BACKUP = "history_backup";
    private static final String KEY_AUDIT_PASSED = "audit_passed";
    private static final String KEY_STORE = "store";
    private static final String KEY_LANGUAGES = "languages";
    private static final String KEY_ADS_ENABLED = "ads_enabled";
    private static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    private static final String KEY_WALLPAPER_SET = "wallpaper_set";
    private static final String KEY_WALLPAPER_SET_COUNT = "wallpaper_set_count";
    private static final String KEY_FEATURE_PAGE_HIDDEN = "feature_page_hidden";
    private static final String KEY_STORAGE_URI = "storage_uri";

    /**
     * One instance per process. getInstance is synchronized so that two threads cannot each create
     * one.
     */
    private static AppSettings instance;
    /* the pattern has been drawn right since the process started */
    private static boolean patternPassed;

    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * Raw keys share the file with the named keys below, so a matching name overwrites that
     * setting.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() updates memory at once and writes the file later, so a read right after sees the
        // new value.
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Integer.MAX_VALUE when no theme color was chosen.
     */
    public int getThemeColor() {
        // Any int can be a color (0 is transparent black), so an int outside the usual choices
        // marks "none chosen".
        return preferences.getInt(KEY_THEME_COLOR, Integer.MAX_VALUE);
    }

    public String getHeadImage() {
        return preferences.getString(KEY_HEAD_IMAGE, null);
    }

    public void setHeadImage(String path) {
        preferences.edit().putString(KEY_HEAD_IMAGE, path).apply();
    }

    /**
     * The JSON of the tags fetched last, or null.
     */
    public String getTagsJson() {
        return preferences.getString(KEY_TAGS, null);
    }

    public void saveTags(String json) {
        preferences.edit().putString(KEY_TAGS, json).apply();
    }

    /**
     * The id of the device that bought the ad-free plan, or "".
     */
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public boolean isFeedbackShown() {
        return preferences.getBoolean(KEY_FEEDBACK_SHOWN, false);
    }

    public void setFeedbackShown(boolean shown) {
        preferences.edit().putBoolean(KEY_FEEDBACK_SHOWN, shown).apply();
    }

    /**
     * How many times the app has started.
     */
    public int getLaunchCount() {
        return preferences.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void increaseLaunchCount() {
        // The read and the write are separate steps, so two calls at the same moment can count
        // once.
        preferences.edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    /**
     * The hash of the lock pattern (as HashedLockStore makes it), or null while no lock is set.
     */
    public String getLockHash() {
        return preferences.getString(KEY_LOCK_HASH, null);
    }

    public void setLockHash(String hash) {
        preferences.edit().putString(KEY_LOCK_HASH, hash).apply();
    }

    /**
     * True when no pattern lock is set or the pattern was drawn right in this process.
     */
    public boolean isPatternPassed() {
        // With a lock set, this stays false until setPatternPassed(true). patternPassed is static
        // and not stored, so it is false again after a process restart.
        return getLockHash() == null || patternPassed;
    }

    public void setPatternPassed(boolean passed) {
        patternPassed = passed;
    }

    /**
     * The drawn path of the pattern lock is not shown.
     */
    public boolean isPathHidden() {
        return preferences.getBoolean(KEY_PATH_HIDDEN, false);
    }

    public boolean isFavoriteBackup() {
        // Both backups are on until turned off.
        return preferences.getBoolean(KEY_FAVORITE_BACKUP, true);
    }

    public void setFavoriteBackup(boolean backup) {
        preferences.edit().putBoolean(KEY_FAVORITE_BACKUP, backup).apply();
    }

    public boolean isHistoryBackup() {
        return preferences.getBoolean(KEY_HISTORY_BACKUP, true);
    }

    public void setHistoryBackup(boolean backup) {
        preferences.edit().putBoolean(KEY_HISTORY_BACKUP, backup).apply();
    }

    /**
     * The review check applies until the robot-defense screen (AuditFragment) has been passed.
     */
    public boolean isAuditPassed() {
        return preferences.getBoolean(KEY_AUDIT_PASSED, false);
    }

    public void setAuditPassed(boolean passed) {
        preferences.edit().putBoolean(KEY_AUDIT_PASSED, passed).apply();
    }

    public void setStore(String store) {
        preferences.edit().putString(KEY_STORE, store).apply();
    }

    /**
     * The JSON of the languages the feature page offers.
     */
    public void setLanguages(String languagesJson) {
        preferences.edit().putString(KEY_LANGUAGES, languagesJson).apply();
    }

    public void setAdsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public boolean isTutorialShown() {
        return preferences.getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean shown) {
        preferences.edit().putBoolean(KEY_TUTORIAL_SHOWN, shown).apply();
    }

    public void setWallpaperSet(boolean set) {
        preferences.edit().putBoolean(KEY_WALLPAPER_SET, set).apply();
    }

    /**
     * Counts the live wallpapers set.
     */
    public void onWallpaperSet() {
        // The count starts at 0, so the first call stores 1.
        preferences.edit().putInt(KEY_WALLPAPER_SET_COUNT, preferences.getInt(KEY_WALLPAPER_SET_COUNT, 0) + 1).apply();
    }

    public boolean isFeaturePageHidden() {
        return preferences.getBoolean(KEY_FEATURE_PAGE_HIDDEN, false);
    }

    /**
     * The folder that downloads are written to, as a Uri string (a file or a picked document
     * tree); null for the default folder.
     */
    public String getStorageUri() {
        return preferences.getString(KEY_STORAGE_URI, null);
    }

    public void setStorageUri(String uri) {
        preferences.edit().putString(KEY_STORAGE_URI, uri).apply();
    }
}

/*
 * Process-wide holder of the current LockStore and of per-package unlock flags. loadStore rebuilds
 * a HashedLockStore from the hash kept in AppSettings, setStore replaces the store and writes its
 * hash back, and markUnlocked records a successful unlock for a package.
 */
package com.talvelor;

import android.content.Context;
import android.text.TextUtils;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.util.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class LockManager {

    private static LockManager instance = null;
    private LockStore store;
    private Map<String, LockedApp> lockedApps;

    private LockManager() {
        lockedApps = new HashMap<String, LockedApp>();
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * When no hash is saved the current store is left as it is, so getStore stays null until a
     * lock has been set.
     */
    public void loadStore(Context context) {
        String hash = AppSettings.getInstance(context).getLockHash();
        if (!TextUtils.isEmpty(hash)) {
            store = new HashedLockStore(hash);
        }
    }

    /**
     * lockStore must be a non-null HashedLockStore, because its hash is read through a cast in
     * order to persist it; any other LockStore makes this throw.
     */
    public void setStore(LockStore lockStore) {
        this.store = lockStore;
        AppSettings.getInstance(ComicApplication.instance).setLockHash(((HashedLockStore) lockStore).getHash());
    }

    public void markUnlocked(String packageName) {
        LockedApp app = lockedApps.get(packageName);
        if (app != null) {
            app.unlocked = true;
        }
        // For this app's own package the pass is also written to AppSettings, so it is kept beyond
        // the in-memory map.
        if (ComicApplication.instance.getPackageName().equals(packageName)) {
            AppSettings.getInstance(ComicApplication.instance).setPatternPassed(true);
        }
    }

    public LockStore getStore() {
        return store;
    }

    /**
     * Entries compare equal by package name only; an entry whose packageName is null equals
     * nothing, not even itself.
     */
    public static final class LockedApp {
        public String packageName;
        public boolean unlocked;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof LockedApp)) {
                return false;
            }

            LockedApp app = (LockedApp) o;

            return packageName != null && packageName.equals(app.packageName);

        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }
    }

}

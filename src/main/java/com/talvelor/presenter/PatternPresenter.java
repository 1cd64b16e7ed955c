/*
 * Drives first-time pattern setup in two entries: the first detected pattern is checked for at
 * least four nodes and stored as a hash in a new HashedLockStore, and the next pattern must match
 * it. A null pendingPattern means the flow is waiting for a first entry. A match hands the store
 * to LockManager, and a mismatch resets to the first entry.
 */
package com.talvelor.presenter;

import com.drateza.comic.log.Logger;
import com.talvelor.HashedLockStore;
import com.talvelor.LockManager;
import com.talvelor.LockStore;
import com.talvelor.ui.fragment.PatternSetFragment;
import com.talvelor.view.PatternSetView;

public class PatternPresenter extends BasePresenter<PatternSetView> {

    LockStore store;
    /**
     * Raw first entry; null means the next detected pattern starts a new setup.
     */
    private String pendingPattern;

    private void clearPending() {
        pendingPattern = null;
        store.clear();
    }

    public void setPattern(String password) {
        store.setPassword(password);

        if (view != null) {
            view.showConfirmPrompt();
        }
    }

    /**
     * On a mismatch both the store and pendingPattern are cleared, so the user starts over from
     * the first entry.
     */
    public boolean verifyPattern(String password) {
        boolean ret = store.verifyAndReset(password);

        if (view != null) {
            if (ret) {
                LockManager.getInstance().setStore(store);
                view.onLockSet(store);
            } else {
                clearPending();
                view.showMismatch();
            }
        }

        return ret;
    }

    /**
     * Must run before any pattern is reported, because store is created here.
     */
    public void start() {

        store = new HashedLockStore();

        if (view != null) {
            view.showInitPrompt();
        }
    }

    public void onPatternDetected() {

        if (pendingPattern == null) {

            pendingPattern = view.getPatternString();

            // a pattern needs at least 4 nodes
            if (pendingPattern.split("&").length < 4) {
                view.showPathTooShort();
                clearPending();
            } else {

                setPattern(pendingPattern);
            }

            // pendingPattern is null here only after a too-short entry, which is what the log line
            // reports.
            Logger.debug(PatternSetFragment.class.getSimpleName(), "onPatternDetected = %s",
                    pendingPattern == null ? "too short" : "set");

        } else {
            verifyPattern(view.getPatternString());
        }
        view.clearPattern();
    }
}

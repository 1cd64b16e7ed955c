/*
 * Checks each detected pattern against the store LockManager holds and tells the view whether to
 * unlock or show a retry error.
 */
package com.talvelor.presenter;

import com.talvelor.LockManager;
import com.talvelor.LockStore;
import com.talvelor.view.PatternUnlockView;

public class UnlockPresenter extends BasePresenter<PatternUnlockView> {

    LockStore store;
    private String pendingPattern;

    private void clearPending() {
        pendingPattern = null;
    }

    public void start() {
        // Null when no lock hash was loaded, and then onPatternDetected fails when it calls
        // matches.
        store = LockManager.getInstance().getStore();

        if (view != null) {
            view.showInputPrompt();
        }
    }

    public void onPatternDetected() {

        // pendingPattern is cleared at the end of every call, so this branch always runs and each
        // pattern is checked on its own.
        if (pendingPattern == null) {
            pendingPattern = view.getPatternString();

            boolean ret = store.matches(pendingPattern);

            if (view != null) {
                if (ret) {
                    view.onUnlockSuccess();
                } else {
                    view.showRetryError();
                }
            }
        }
        clearPending();
        view.clearPattern();
    }
}

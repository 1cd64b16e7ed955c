/*
 * Drives the change-pattern flow with a step counter: the first pattern must match the saved lock,
 * the second becomes the new secret in a fresh pending store, and the third must repeat it. Each
 * pattern the view reports advances the step and failures move it back. A confirmed secret is
 * handed to LockManager, which persists it.
 */
package com.talvelor.presenter;

import com.talvelor.HashedLockStore;
import com.talvelor.LockManager;
import com.talvelor.LockStore;
import com.talvelor.view.PasswordView;

public class PasswordPresenter extends BasePresenter<PasswordView> {

    /**
     * Counts patterns in the current flow; onPatternDetected increments it before acting, so 0
     * means the next pattern is checked as the current lock.
     */
    int step;
    private LockStore pendingStore;
    private LockStore savedStore;

    private void clearPending() {
        pendingStore.clear();
    }

    /**
     * savedStore is read from LockManager in start and must be non-null here, which means a lock
     * must already exist.
     */
    public boolean checkStoredPassword(String password) {
        boolean ret = savedStore.matches(password);

        if (ret) {
            view.showInitPrompt();
        } else {
            view.showRetryError();
        }
        return ret;
    }

    public void setPassword(String password) {
        pendingStore.setPassword(password);
        if (view != null) {
            view.showConfirmPrompt();
        }
    }

    /**
     * verifyAndReset empties the pending store on a mismatch; when view is null the result is
     * returned but the store is neither saved nor reported.
     */
    public boolean confirmPassword(String password) {
        LockStore store = pendingStore;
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
     * Must run before onPatternDetected, because it fills both stores.
     */
    public void start() {

        savedStore = LockManager.getInstance().getStore();
        pendingStore = new HashedLockStore();

        step = 0;

        if (view != null) {
            view.showInputPrompt();
        }
    }

    // step 1 checks the current pattern, step 2 takes the new one, step 3 confirms it
    public void onPatternDetected() {
        step++;
        String pwd = view.getPatternString();
        if (step == 1) {
            if (!checkStoredPassword(pwd)) {
                // Wrong current pattern: step returns to 0, so the next pattern is checked again
                // as step 1.
                step = 0;
            }
        }
        else if (step == 2) {
            setPassword(pwd);

            // Nodes are counted as the parts between "&" separators, so at least three separators,
            // giving four parts, are needed to be accepted.
            if (pwd.split("&").length < 4) {
                view.showPathTooShort();
                clearPending();
                // Back to step 1, so the next pattern is taken as a new secret again without
                // rechecking the current lock.
                step = 1;
            } else {

                setPassword(pwd);
            }
        }
        else if (step == 3) {
            if (!confirmPassword(pwd)) {
                // A mismatch goes back to step 1, so the next pattern is taken as a new secret and
                // must then be confirmed again.
                step = 1;
            }
        }
        view.clearPattern();
    }
}

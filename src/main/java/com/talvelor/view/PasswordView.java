/*
 * Screen callbacks for setting a pattern lock: prompts, error messages, the finished LockStore,
 * and reading or clearing the drawn pattern.
 */
package com.talvelor.view;

import com.talvelor.LockStore;

public interface PasswordView extends BaseLockView {

    void showInputPrompt();

    void showInitPrompt();

    void showRetryError();

    void showConfirmPrompt();

    void showMismatch();

    void showPathTooShort();

    void onLockSet(LockStore store);

    String getPatternString();

    void clearPattern();
}

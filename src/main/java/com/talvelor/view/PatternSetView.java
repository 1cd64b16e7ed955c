/*
 * Calls PatternPresenter makes on the first-time setup screen: prompts, success with the saved
 * store, and reading or clearing the drawn pattern.
 */
package com.talvelor.view;

import com.talvelor.LockStore;

public interface PatternSetView extends LockView {

    void showInitPrompt();

    void showConfirmPrompt();

    void showMismatch();

    void showPathTooShort();

    void onLockSet(LockStore store);

    String getPatternString();

    void clearPattern();
}

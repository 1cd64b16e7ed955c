/*
 * Calls UnlockPresenter makes on the unlock screen: prompt, retry error, success, and reading or
 * clearing the drawn pattern.
 */
package com.talvelor.view;

public interface PatternUnlockView extends LockView {

    void showInputPrompt();

    void showRetryError();

    void onUnlockSuccess();

    String getPatternString();

    void clearPattern();
}

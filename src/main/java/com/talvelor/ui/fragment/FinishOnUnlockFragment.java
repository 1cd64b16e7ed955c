/*
 * Unlock screen that on success only closes its host, without flagging any package as unlocked.
 */
package com.talvelor.ui.fragment;

public class FinishOnUnlockFragment extends PatternUnlockFragment {

    @Override
    public void onUnlockSuccess() {
        finishHost();
    }
}

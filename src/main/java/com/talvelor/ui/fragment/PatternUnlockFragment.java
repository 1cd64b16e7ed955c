/*
 * Pattern screen that unlocks a package: each detected pattern goes to an UnlockPresenter, and on
 * success the package is marked unlocked in LockManager and the host closes.
 */
package com.talvelor.ui.fragment;

import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.talvelor.LockManager;
import com.talvelor.presenter.BasePresenter;
import com.talvelor.presenter.UnlockPresenter;
import com.talvelor.view.PatternUnlockView;

public class PatternUnlockFragment extends PatternFragment implements PatternUnlockView {

    private UnlockPresenter unlockPresenter;

    @Override
    public void onPatternDetected() {
        // The superclass handler is a no-op; the finished flag blocks patterns drawn after a
        // successful unlock.
        super.onPatternDetected();
        if (!finished) {
            unlockPresenter.onPatternDetected();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        unlockPresenter = new UnlockPresenter();
        unlockPresenter.attach(this);
        return unlockPresenter;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        Logger.debug("UnlockFragment", "unlock %s", lockedPackage);
        unlockPresenter.start();
    }

    @Override
    public void onUnlockSuccess() {
        this.finished = true;
        // lockedPackage comes from the fragment arguments; for this app's own package markUnlocked
        // also records the pass in settings.
        LockManager.getInstance().markUnlocked(lockedPackage);
        finishHost();
    }

    @Override
    public void showInputPrompt() {
        setTips(getString(R.string.input_pwd));
    }

    @Override
    public void showRetryError() {
        setTips(getString(R.string.pwd_error_retry));
    }
}

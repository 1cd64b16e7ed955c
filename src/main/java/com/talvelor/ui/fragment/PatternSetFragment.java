/*
 * Pattern screen for setting a lock for the first time: it forwards each detected pattern to a
 * PatternPresenter, shows the presenter's prompts as tip text, and closes its host once the lock
 * is saved.
 */
package com.talvelor.ui.fragment;

import com.drateza.manga.R;
import com.talvelor.LockStore;
import com.talvelor.presenter.BasePresenter;
import com.talvelor.presenter.PatternPresenter;
import com.talvelor.view.PatternSetView;

public class PatternSetFragment extends PatternFragment implements PatternSetView {

    private PatternPresenter patternPresenter;

    @Override
    public void onPatternDetected() {
        // Ignores patterns once onLockSet has marked the flow finished.
        if (!finished) {
            patternPresenter.onPatternDetected();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        patternPresenter = new PatternPresenter();
        patternPresenter.attach(this);
        return patternPresenter;
    }

    @Override
    protected void onPresenterReady() {
        // super registers the pattern listener before start creates the empty store and shows the
        // first prompt.
        super.onPresenterReady();
        patternPresenter.start();
    }

    @Override
    public void showInitPrompt() {
        setTips(getString(R.string.lock_init));
    }

    @Override
    public void showConfirmPrompt() {
        setTips(getString(R.string.input_again_confirm_pwd));
    }

    @Override
    public void showMismatch() {
        setTips(getString(R.string.input_inconsistencies));
    }

    @Override
    public void showPathTooShort() {
        setTips(getString(R.string.verify_path_node_count));
    }

    @Override
    public void onLockSet(LockStore store) {
        // LockManager already holds the new store when this runs, so the screen only needs to
        // close.
        this.finished = true;
        finishHost();
    }
}

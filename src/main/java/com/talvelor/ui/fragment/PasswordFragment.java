/*
 * Pattern screen for changing an existing lock: it forwards each detected pattern to a
 * PasswordPresenter and shows the presenter's prompts as tip text. Once the new lock is set it
 * stops forwarding and closes its host activity.
 */
package com.talvelor.ui.fragment;

import com.drateza.manga.R;
import com.talvelor.LockStore;
import com.talvelor.presenter.BasePresenter;
import com.talvelor.presenter.PasswordPresenter;
import com.talvelor.view.PasswordView;

public class PasswordFragment extends PatternFragment implements PasswordView {

    private PasswordPresenter passwordPresenter;

    @Override
    public void onPatternDetected() {
        // finished stays true after onLockSet, so patterns drawn while the host is closing are
        // ignored.
        if (!finished) {
            passwordPresenter.onPatternDetected();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // Attaching here, during onViewCreated, gives the presenter this fragment as its view
        // before start is called.
        passwordPresenter = new PasswordPresenter();
        passwordPresenter.attach(this);
        return passwordPresenter;
    }

    @Override
    protected void onPresenterReady() {
        // super registers this fragment as the pattern listener; start then loads the saved lock
        // and shows the first prompt.
        super.onPresenterReady();
        passwordPresenter.start();
    }

    @Override
    public void showInputPrompt() {
        setTips(getString(R.string.input_pwd));
    }

    @Override
    public void showRetryError() {
        setTips(getString(R.string.pwd_error_retry));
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
        this.finished = true;
        finishHost();
    }
}

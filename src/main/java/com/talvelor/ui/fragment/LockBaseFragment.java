/*
 * Fragment base for lock screens: onCreateView inflates the subclass layout and binds views with
 * ButterKnife, onViewCreated then calls initViews, createPresenter and onPresenterReady in that
 * order, and teardown unbinds the views and detaches the presenter. Page start and end are
 * reported to Umeng analytics under the class's simple name.
 */
package com.talvelor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talvelor.presenter.BasePresenter;

public abstract class LockBaseFragment extends Fragment {

    View rootView;
    private Unbinder unbinder;
    private BasePresenter presenter;

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void onPresenterReady();

    /**
     * getActivity returns null once the fragment is detached; the catch keeps that from crashing
     * and only prints the trace.
     */
    public void finishHost() {
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are released together with the view, and an unbinder can be unbound only once.
        unbinder.unbind();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        // The presenter may be null, because PatternFragment's default createPresenter returns
        // null.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before the presenter is created, so the presenter's attach and start
        // can already update them.
        initViews();
        presenter = createPresenter();
        onPresenterReady();
    }
}

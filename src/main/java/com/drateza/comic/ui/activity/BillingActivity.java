/*
 * Shows a BillingFragment inside the shared app_bar_main layout, with that layout's app bar and
 * floating button hidden so the fragment content fills the screen.
 */
package com.drateza.comic.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.ui.fragment.BillingFragment;
import com.drateza.manga.R;

public class BillingActivity extends BaseActivity {
    @BindView(R.id.appbar)
    View appbar;
    @BindView(R.id.fab)
    View fab;

    @Override
    protected int getLayoutId() {
        return R.layout.app_bar_main;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both views come from the shared layout and have no role here, so they are removed from
        // layout rather than left idle.
        this.fab.setVisibility(View.GONE);
        this.appbar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(BillingFragment.class, savedInstanceState);
    }
}

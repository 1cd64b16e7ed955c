/*
 * Shows a screen with two choices and closes itself after a click on either: one opens a store
 * page in the browser, the other launches BillingActivity. The generated binding class fills both
 * view fields, and initViews then makes this activity their click listener.
 */
package com.ralmevia.ui.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.ui.activity.BaseActivity;
import com.drateza.comic.ui.activity.BillingActivity;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;

public class LeadingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.install)
    View install;

    @BindView(R.id.premium_plan)
   View premiumPlan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_leading;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both clicks go to onClick, which tells them apart by view id.
        install.setOnClickListener(this);
        premiumPlan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.install:
                AppUtils.openInBrowser(this, "https://play.google.com/store/apps/details?id=com.example.videoapp&referrer=utm_source%3DMangaMaster%26utm_medium%3DFourceVip");
                break;
            case R.id.premium_plan:
                Intent intent = new Intent();
                intent.setClass(this, BillingActivity.class);
                startActivity(intent);

        }

        // Runs after either case, so the screen closes whichever option was chosen.
        finish();
    }
}

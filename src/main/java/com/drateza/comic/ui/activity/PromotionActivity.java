/*
 * Shows a promotion passed in the launching intent, keeps a per-id count in AppSettings of how
 * often it was shown, and lets the user start a subscription purchase for it. onCreate reads the
 * promotion and bumps the count, initViews fills the views and ties the checkbox to that count,
 * and onClick logs an analytics event and starts the purchase through a BillingManager that
 * onResume connects and onDestroy releases.
 */
package com.drateza.comic.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

import com.drateza.comic.billing.BillingManager;
import com.drateza.comic.model.Promotion;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.android.billingclient.api.Purchase;
import com.stats.event.Analytics;

import java.util.HashMap;
import java.util.List;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.premium_plan)
    View premiumPlan;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.desc)
    TextView desc;
    @BindView(R.id.action)
    TextView action;
    @BindView(R.id.do_not_show)
    CheckBox doNotShow;
    @BindView(R.id.close)
    View close;

    private BillingManager billing;
    private Promotion promotion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The "do not show" option only appears once the promotion has been shown before
        int shown = AppSettings.getInstance(this).getInt(promotion.id, 0);
        // A stored -1 from an earlier opt-out also fails this test, so the checkbox stays hidden
        // for a promotion the user chose not to see.
        if (shown > 0) {
            doNotShow.setVisibility(View.VISIBLE);
        } else {
            doNotShow.setVisibility(View.GONE);
        }
        close.setOnClickListener(v -> finish());
        premiumPlan.setOnClickListener(this);
        // For example, with a stored count of 2, shown is 2, so checking writes -1 and unchecking
        // writes 3.
        doNotShow.setOnCheckedChangeListener((button, isChecked) -> {
            // Checking stores -1 for this id, so the promotion is not shown again; unchecking puts
            // back the count that onCreate stored.
            AppSettings.getInstance(this).putInt(promotion.id, isChecked ? -1 : shown + 1);
        });

        title.setText(promotion.title);
        desc.setText(promotion.desc);
        action.setText(promotion.cta);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.premium_plan) {
            final HashMap<String, String> mp = new HashMap<>();
            mp.put("title", promotion.title);
            Analytics.logEvent(getApplicationContext(), "Action_Premium_Promotion", mp);
            billing.initiatePurchaseFlow(promotion.skuId, "subs");
        }
        // This runs for any clicked view, so the screen closes right after the purchase flow is
        // started.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the promotion is already set when any base setup runs.
        promotion = (Promotion) getIntent().getSerializableExtra("PROMOTION");
        super.onCreate(savedInstanceState);
        // Count how many times this promotion has been shown
        int show = AppSettings.getInstance(this).getInt(promotion.id, 0);
        // After an opt-out the stored -1 becomes 0 here.
        AppSettings.getInstance(this).putInt(promotion.id, show + 1);
        billing = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(billing!=null)
           if(billing.getBillingClientResponseCode()==0){
               billing.connect();
           }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a billing manager that was never created, and it is released
        // before the base teardown runs.
        if(billing!=null)
         billing.destroy();
        super.onDestroy();

    }
}

/*
 * Offers three subscription buttons; each logs an analytics event and starts a purchase flow
 * through a BillingManager. The manager is created in onCreate, queried for purchases in onResume
 * and destroyed in onDestroy. Its listener callbacks are empty, so purchase results have no effect
 * in this fragment. It has no presenter and loads no data.
 */
package com.drateza.comic.ui.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.billing.BillingManager;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.manga.R;
import com.android.billingclient.api.Purchase;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BillingFragment extends BaseFragment implements  View.OnClickListener{

    @BindView(R.id.one_month)
    View oneMonth;

    @BindView(R.id.six_month)
    View six_month;

    @BindView(R.id.one_year)
    View one_year;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_billing;
    }

    @Override
    protected void initViews() {
        oneMonth.setOnClickListener(this);
        six_month.setOnClickListener(this);
        one_year.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }



    @Override
    public void onClick(View v) {
        // Each button id maps to one event name and one product id, all of the "subs"
        // (subscription) type; other ids do nothing.
        switch (v.getId()){
            case R.id.one_month:
                MobclickAgent.onEvent(getContext(), "Action_Premium_one_month");
                billingManager.initiatePurchaseFlow("block_code_month", "subs");
                break;
            case R.id.six_month:
                MobclickAgent.onEvent(getContext(), "Action_Premium_six_month");
                billingManager.initiatePurchaseFlow("block_code_6_month", "subs");
                break;
            case R.id.one_year:
            MobclickAgent.onEvent(getContext(), "Action_Premium_one_year");
            billingManager.initiatePurchaseFlow("block_code_1_year", "subs");
                break;
        }
    }

    /**
     * Set in onCreate, which runs before the views exist, so clicks always find it set; the null
     * checks cover onResume and onDestroy.
     */
    private BillingManager billingManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks are empty, so setup completion and purchase updates are received but
        // ignored here.
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

            }

            @Override
            public void onBillingClientSetupFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingManager != null){
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases are queried only when the manager reports response code 0, the Play Billing
        // library's OK code.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }
}

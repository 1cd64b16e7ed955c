/*
 * Holds the user on a single button that must be tapped countdown times. Each tap relabels the
 * button with the taps left; the last tap closes the activity and records in AppSettings that the
 * audit was passed. It has no presenter and loads no data.
 */
package com.drateza.comic.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;

public class AuditFragment extends BaseFragment{

    @BindView(R.id.btn)
    Button btn;
    /**
     * Taps still needed; it starts at 5 and each click lowers it by one.
     */
    int countdown = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audit;
    }

    @Override
    protected void initViews() {
        String text = String.format(getString(R.string.robot_defense), countdown);

        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: starting at 5, taps one to four show 4, 3, 2, 1, and the fifth tap
                // reaches 0 and finishes.
                countdown --;
                if(countdown == 0 ){
                    getActivity().finish();
                    AppSettings.getInstance(getActivity()).setAuditPassed(true);
                }else{
                    String text = String.format(getString(R.string.robot_defense), countdown);

                    btn.setText(text);
                }
            }
        });

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

}

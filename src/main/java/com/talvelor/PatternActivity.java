package com.talvelor;

import android.os.Bundle;

import com.drateza.manga.R;
import com.talvelor.ui.fragment.PasswordFragment;
import com.talvelor.ui.fragment.PatternSetFragment;
import com.talvelor.ui.fragment.PatternUnlockFragment;

/**
 * The pattern lock screen: sets a pattern while none is stored, changes it when started with
 * EXTRA_CHANGE, and otherwise asks for it to unlock the app.
 */
public class PatternActivity extends BaseToolbarActivity {
    public static final String EXTRA_CHANGE = "CHANGE";

    @Override
    int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The store is loaded on every create, including recreation, before it is checked.
        LockManager.getInstance().loadStore(this);
        // After recreation the restored fragment comes back with its saved state, so no new one is
        // picked.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Every fragment gets this app's own package as LOCKED_APP.
        bundle.putString("LOCKED_APP", getPackageName());
        // A missing store is checked first, so a change request with no pattern stored still goes
        // to setting one.
        if (LockManager.getInstance().getStore() == null) {
            switchFragment(PatternSetFragment.class, bundle);
        } else if (getIntent().getBooleanExtra(EXTRA_CHANGE, false)) {
            switchFragment(PasswordFragment.class, bundle);
        } else {
            switchFragment(PatternUnlockFragment.class, bundle);
        }
    }
}

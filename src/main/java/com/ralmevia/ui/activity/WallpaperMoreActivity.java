/*
 * Hosts MoreFragment in the app bar layout, passing the saved state bundle to replaceFragment
 * along with the fragment class.
 */
package com.ralmevia.ui.activity;

import android.os.Bundle;

import com.drateza.comic.ui.activity.BaseActivity;
import com.drateza.manga.R;
import com.ralmevia.ui.fragment.MoreFragment;

public class WallpaperMoreActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.app_bar_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        replaceFragment(MoreFragment.class, savedInstanceState);
    }
}

/*
 * Base activity for toolbar screens: onCreate sets the subclass layout, binds views with
 * ButterKnife, installs an optional toolbar as the action bar with an up arrow, then calls
 * initContent, createPresenter and onViewReady in that order. The presenter it creates is detached
 * in onDestroy, and switchFragment swaps fragments inside the R.id.content container. Resume and
 * pause are also forwarded to the IronSource SDK.
 */
package com.talvelor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.drateza.manga.R;
import com.ironsource.mediationsdk.IronSource;
import com.talvelor.presenter.BasePresenter;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    BasePresenter presenter;
    // 沉浸式UI模式
    final int immersiveFlags = 0x1706;
    protected Toolbar toolbar;

    abstract int getLayoutId();

    /**
     * Returns the fragment now in the R.id.content container, or null when nothing has been placed
     * there yet.
     */
    Fragment getCurrentFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.content);
    }

    /**
     * Does nothing when the fragment in R.id.content already has the same canonical class name, so
     * a repeated request doesn't rebuild the screen; otherwise it builds a new instance with
     * bundle as its arguments and replaces the container contents.
     */
    void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            if (fragmentClazz.getCanonicalName().equals(currentFragment.getClass().getCanonicalName())) {
                return;
            }
        }
        // Fragment.instantiate creates the fragment by reflection from its class name, so the
        // target class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(this.getApplication(), fragmentClazz.getCanonicalName(), bundle);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The replace is not added to the back stack, so Back leaves the activity instead of
        // returning to the previous fragment; commit throws if it runs after the activity has
        // saved its state.
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Hook for subclasses to set up content; it runs before createPresenter, so the presenter
     * field is still null here.
     */
    protected void initContent(Bundle savedInstanceState) {
    }

    protected void onViewReady() {
    }

    /**
     * Subclasses return their presenter here; the default null leaves onDestroy with nothing to
     * detach.
     */
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife binds on the next line, since binding
        // looks views up in this layout.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // The toolbar is optional: layouts without an R.id.toolbar view skip the action bar setup.
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Content is set up first, the presenter is created once the views exist, and onViewReady
        // runs last when both are in place.
        initContent(savedInstanceState);
        presenter = createPresenter();
        onViewReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching releases the presenter's subscriptions and its view reference.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from the SDK here is caught and only printed, so it cannot abort the
        // resume.
        try {

            IronSource.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();


        }
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Same guard as in onResume, so an SDK failure cannot abort the pause.
        try {
            IronSource.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

/*
 * Base class for the app's activities. onCreate inflates the subclass layout, binds views, sets up
 * an optional toolbar with up navigation, applies the saved theme color, and then calls the hooks
 * initViews, createPresenter and initData in that order. After that it checks the signature and
 * may attach a banner ad. The ad and bannerContainer fields are shared by onCreate, onPause,
 * onResume, hideBanner and onDestroy. ad stays null unless the layout has a banner container, ads
 * are not blocked and AppConfig.debugMode is true. The other lifecycle overrides forward to
 * IronSource and Glide.
 */
package com.drateza.comic.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.ad.AdController;
import com.drateza.comic.ad.EmptyAd;
import com.drateza.comic.ad.MediaAdView;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.log.Logger;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.ironsource.mediationsdk.IronSource;

public abstract class BaseActivity extends AppCompatActivity {
  protected Toolbar toolbar;
  protected FloatingActionButton fab;
  protected LinearLayout bannerContainer;
  private AdController ad;
  BasePresenter presenter;
  /**
   * Hides the status and navigation bars and lays content out behind them. Sticky immersive mode
   * lets a swipe show the bars briefly without clearing these flags.
   */
  final int systemUiFlags =
      (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

  /**
   * Passed to setContentView in onCreate. replaceFragment needs the layout to contain
   * R.id.content.
   */
  protected abstract int getLayoutId();

  /**
   * Compares the MD5 that AppUtils reports for the app signature with a fixed string and ends the
   * process on a mismatch. A null result also exits, because equals on the literal returns false
   * for null.
   */
  private static void verifySignature() {
    if (!"abf5f3c86df625ef6e43f1ad8a82066d".equals(AppUtils.getSignatureMd5(ComicApplication.instance))) {
      System.exit(0);
    }
  }

  /**
   * Runs after the toolbar and fab are looked up but before the theme color is applied, so views
   * set up here still receive the color.
   */
  protected void initViews() {

  }

  /**
   * The default of null makes onDestroy skip detachView. It runs before initData, so initData can
   * use the presenter.
   */
  protected BasePresenter createPresenter() {
    return null;
  }

  protected void initData() {

  }

  /**
   * Set theme color for actionBar and statusBar
   */
  public void setThemeColor(int color) {
    // Integer.MAX_VALUE means "no color" and leaves everything unchanged. The status bar is tinted
    // only on API 21 and up, while the toolbar and fab are tinted whenever they exist.
    if (color == Integer.MAX_VALUE) return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(color);
    }
    if (toolbar != null) {
      toolbar.setBackgroundColor(color);
    }
    if (fab != null) {
      fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  /**
   * If R.id.content already holds a fragment of the same canonical class, the call only logs and
   * returns, so the new args are ignored. commit() throws if it is called after the activity state
   * is saved.
   */
  protected void replaceFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
    Fragment current = getCurrentFragment();
    if (current != null && fragmentClass.getCanonicalName().equals(current.getClass().getCanonicalName())) {
      Logger.warn("BaseActivity", "fragment %s can not be replaced,because already has one instance of it", fragmentClass.getCanonicalName());
      return;
    }
    Fragment fragment =
        Fragment.instantiate(getApplication(), fragmentClass.getCanonicalName(), args);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(R.id.content, fragment);
    ft.commit();
  }

  protected void showToast(String text) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }

  /**
   * sdkVersion is set only by enableImmersiveMode, so before that call it is 0 and nothing is
   * applied. Passing false does not clear the flags.
   */
  public void setImmersive(boolean isImmersive) {
    if (sdkVersion >= Build.VERSION_CODES.KITKAT && isImmersive)
      getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
  }

  protected void showToastResource(int textId) {
    Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns the fragment in R.id.content, or null if it is empty.
   */
  Fragment getCurrentFragment() {
    return getSupportFragmentManager().findFragmentById(R.id.content);
  }

  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    // Both views are optional. When the layout lacks them they are null, and the toolbar setup and
    // setThemeColor skip them.
    toolbar = findViewById(R.id.toolbar);
    fab =  findViewById(R.id.fab);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      // The home button finishes the activity through onOptionsItemSelected.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    initViews();
    setThemeColor(AppSettings.getInstance(this).getThemeColor()
    );
    presenter = createPresenter();
    initData();
    // The subclass hooks have already run when the check happens.
    verifySignature();
    bannerContainer = findViewById(R.id.banner_container);

    // If any of these conditions fails, ad stays null and every later ad call is skipped.
    if (bannerContainer != null && !AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        ad = new MediaAdView(this, visible -> {
          Logger.debug("BaseActivity", "Medialib Ad load = %s", visible);
          // The flags are checked again when the load result arrives. A failed load hides the
          // container.
          if (visible && !AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
            bannerContainer.setVisibility(View.VISIBLE);
          } else {
            bannerContainer.setVisibility(View.GONE);
          }
        });
        bannerContainer.addView(ad.getView());
      } else {
        // Below KitKat an EmptyAd keeps ad non-null, but no view is added to the container.
        ad = new EmptyAd();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (presenter != null)
      presenter.detachView();
    if (ad != null) {
      ad.destroy();
    }
  }

  /**
   * Records the SDK level, which setImmersive needs, and applies the flags. Whenever the reported
   * visibility has the fullscreen bit cleared, the listener applies the full flag set again.
   */
  protected void enableImmersiveMode() {
    sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
      View decorView = getWindow().getDecorView();
      decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // You have to re-apply that flag again
            decorView.setSystemUiVisibility(systemUiFlags);
          }
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Exceptions from the SDK are printed rather than rethrown, so the ad can still be paused.
    try {
      IronSource.onPause(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (ad != null)
      ad.pause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      IronSource.onResume(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Resumes and refreshes the ad only under the same conditions used when it was created.
    if (ad != null && !AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
      ad.resume(true);
      ad.refresh(true);
    }
  }

  private int sdkVersion;

  public void dismissBanner() {
    hideBanner();
  }

  /**
   * Pauses the ad but does not destroy it. The container stays GONE until something makes it
   * visible again, such as the load callback.
   */
  void hideBanner() {
    if (ad != null) {
      ad.pause();
    }
    if (bannerContainer != null) {
      bannerContainer.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Glide requests tied to this activity are paused while it is stopped and resumed in onStart.
    Glide.with(this).pauseRequests();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Glide.with(this).resumeRequests();
  }
}

/*
 * Gives the app's content fragments a fixed setup order: onCreateView inflates the subclass layout
 * and binds its fields, then onViewCreated sets up an optional ad banner and calls initViews,
 * createPresenter and loadData, in that order. The presenter and ad controller are kept in fields
 * so that onPause, onResume and onDestroy can pause, resume, detach and destroy them. Each resume
 * also logs a page start with the analytics agent and checks the app's signing certificate.
 */
package com.drateza.comic.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;

public abstract class BaseFragment extends Fragment {

  /**
   * Set in onCreateView, so findViewById throws NullPointerException if called before the view is
   * inflated.
   */
  View rootView;

  /**
   * Holds whatever createPresenter returned; onDestroy detaches it when it is not null.
   */
  private BasePresenter presenter;

  /**
   * Looked up by id in onViewCreated and null when the layout has no such view, which is why every
   * use checks it first.
   */
  protected LinearLayout bannerContainer;

  /**
   * Stays null unless onViewCreated takes the banner path, so every lifecycle use checks it for
   * null first.
   */
  private AdController adView;

  // Exits the app when the signing certificate does not match
  private static void verifySignature() {
    String signature = AppUtils.getSignatureMd5(ComicApplication.instance);
    // Calling equals on the constant means a null signature counts as a mismatch instead of
    // throwing.
    if (!"abf5f3c86df625ef6e43f1ad8a82066d".equals(signature)) {
      System.exit(0);
    }
  }

  protected void showToast(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
  }

  protected View findViewById(int resId) {
    return rootView.findViewById(resId);
  }

  /**
   * Subclasses return true to have onViewCreated try to set up the banner.
   */
  protected boolean needsBanner() {
    return false;
  }

  protected abstract int getLayoutId();

  /**
   * Runs after the banner setup and before createPresenter, so the presenter does not exist yet
   * while views are configured here.
   */
  protected abstract void initViews();

  protected abstract void loadData();

  /**
   * Runs after initViews and before loadData; the returned presenter is stored and detached in
   * onDestroy.
   */
  protected abstract BasePresenter createPresenter();

  /**
   * Either part may be missing, so the ad is paused and the container collapsed to GONE
   * independently.
   */
  void hideBanner() {
    if (adView != null) {
      adView.pause();
    }
    if (bannerContainer != null) {
      bannerContainer.setVisibility(View.GONE);
    }
  }

  public void dismissBanner() {
    hideBanner();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(getLayoutId(), container, false);
    // Binding here fills the concrete subclass's @BindView fields, so they are ready before
    // initViews runs.
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onDestroy() {
    // The presenter and the ad are released before the framework's own teardown in
    // super.onDestroy.
    if (presenter != null) {
      presenter.detachView();
    }
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The page name is the concrete subclass's simple class name, matching the start event sent in
    // onResume.
    com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
    // The certificate is checked on every resume, not just once at startup.
    verifySignature();
    if (adView != null) {
      // The ad is resumed and refreshed only while ads are not blocked and the debug flag is set.
      if (!AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
        adView.resume(true);
        adView.refresh(true);
      }
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bannerContainer = (LinearLayout) findViewById(R.id.fg_banner_container);
    // No ad is created when the subclass opts out, the container is missing, or ads are blocked;
    // an existing container is just hidden.
    if (!needsBanner() || bannerContainer == null || AdBlocker.isAdsBlocked()) {
      if (bannerContainer != null) {
        bannerContainer.setVisibility(View.GONE);
      }
    } else {
      // An ad is built only with the debug flag set: on API 19 (KitKat) and above a media ad whose
      // view goes into the container, below that an EmptyAd with no view added.
      if (AppConfig.debugMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // The load callback hides the container on failure; on success it shows the container
          // only if the blocked and debug checks still pass at that moment.
          adView = new MediaAdView(getActivity(), load -> {
            Logger.debug("BaseFragment", "Medialib Ad load = %s", load);
            if (!load) {
              bannerContainer.setVisibility(View.GONE);
            } else {
              if (!AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
                bannerContainer.setVisibility(View.VISIBLE);
              } else {
                bannerContainer.setVisibility(View.GONE);
              }
            }
          });
          bannerContainer.addView(adView.getView());
        } else {
          adView = new EmptyAd();
        }
      }
    }
    // This order lets initViews install listeners that use the presenter later, and lets loadData
    // use the presenter created just before it.
    initViews();
    presenter = createPresenter();
    loadData();
  }
}

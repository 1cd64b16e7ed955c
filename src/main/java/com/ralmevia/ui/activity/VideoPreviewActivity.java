/*
 * Plays a wallpaper video passed in the launching intent and lets the user apply it as a live
 * wallpaper through the floating button. initViews reads the wallpaper and wires listeners, and
 * initData, which returns early while the wallpaper is null, points the VideoView at the cache
 * proxy for http(s) sources and sets up an interstitial ad. Cache progress comes back through
 * onCacheAvailable into the button. The button's path depends on the KEY_FOURCE_VIP extra, on ad
 * blocking and on whether a companion package is installed. A BillingManager created in onCreate
 * keeps the stored user id in step with purchases, and onDestroy releases the cache listener,
 * billing, ad loader and view callbacks.
 */
package com.ralmevia.ui.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.AppConfig;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.billing.BillingManager;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Order;
import com.drateza.comic.ui.activity.BaseActivity;
import com.drateza.comic.ui.activity.BillingActivity;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.android.billingclient.api.Purchase;
import com.danikula.videocache.CacheListener;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.ralmevia.ads.InterstitialAdManager;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.service.VideoWallService;

import java.io.File;
import java.util.List;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Wallpaper setter
 */

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener,
        CacheListener {

    private int retryCount = 0;
    /**
     * Kept so the fab click can hide the tutorial overlay if it is still showing; stays null when
     * the tutorial was already shown.
     */
    private ShowcaseView showcaseView;
    /**
     * Set by loadAd only when ads are not blocked; onBackPressed treats null as no ad to show, and
     * onDestroy releases and clears it.
     */
    InterstitialAdManager adLoader;
    /**
     * Read from the intent in initViews; a missing extra finishes the activity, and the later
     * methods check it for null before use.
     */
    private Wallpaper wallpaper;
    private BillingManager billingManager;
    private ValueAnimator animator;

    @BindView(R.id.video_view)
    VideoView videoView;

    @BindView(R.id.progress)
    ProgressBar progressBar;

    @BindView(R.id.fab_button)
    FabButton fab;

    @BindView(R.id.native_ad_container)
    ViewGroup nativeAdContainer;

    @BindView(R.id.close_ad)
    View closeAd;

    /**
     * Order matters: the dialog handler maps index 0 to the reward toast and 1 to BillingActivity,
     * and 2 does nothing beyond closing the dialog.
     */
    CharSequence[] dialogItems = { "WATCH A VIDEO", "PREMIUM PLAN", "CANCEL" };

    /**
     * The shown flag is saved from the show callback, so the tutorial is only marked done once the
     * overlay actually appears.
     */
    private void showTutorial(View view) {
        ViewTarget target = new ViewTarget(view);
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(target)
                .setContentTitle(getString(R.string.click_to_set_your_wallpaper))
                .build();
        showcaseView.setHideOnTouchOutside(true);

        // With the button hidden, the overlay is dismissed by touching outside it or by the fab
        // click handler.
        showcaseView.hideButton();
        showcaseView.setOnShowcaseEventListener(new SimpleShowcaseEventListener() {
            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                AppSettings.getInstance(getApplication()).setTutorialShown(true);
            }
        });
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.show();
    }

    /**
     * Choice 0 only shows a toast here, choice 1 opens BillingActivity, and any other index falls
     * through the switch.
     */
    private void showUnlockDialog() {

        new AlertDialog
            .Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
            .setCustomTitle(View.inflate(this, R.layout.dialog_daily_unlock_item_title, null))
            .setItems(dialogItems, (dialog, which) -> {
                switch (which) {
                    case 0:
                        showToast("Loading Reward video...");
                        break;

                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(this, BillingActivity.class);
                        startActivity(intent);
                        break;
                }
            })
            .create()
            .show();
    }

    /**
     * Called from the completion and error callbacks and from onStop; any exception from
     * stopPlayback is printed and swallowed.
     */
    private void stopVideo() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped entirely when ads are blocked. A remote config flag enables one ad network, and the
     * builder also gets a condition that re-checks ad blocking. Any exception during setup is only
     * logged.
     */
    private void loadAd() {
        if (!AdBlocker.isAdsBlocked()) {
            try {
                boolean appLovinWallpaper = ComicApplication.instance.getRemoteConfig().getBoolean("applovin_insert_wallpaper");
                adLoader = new InterstitialAdManager.Builder()
                        .setPlacement("YOUR_FACEBOOK_PLACEMENT_ID")
                        .setLabel("YOUR_ADMOB_AD_UNIT_ID")
                        .setUseIronSource(false)
                        .setUseAppLovin(appLovinWallpaper)
                        .setCondition(() -> !AdBlocker.isAdsBlocked())
                        .build();
                adLoader.attach(this);
            } catch (Exception e) {
                Logger.debug("VideoPreviewActivity", "Exception = %s", e);
            }
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percents) {
        Logger.debug("VideoPreviewActivity", "chache File = %s, url = %s, percents = %s", cacheFile.getAbsoluteFile(), url, percents);
        // 0 ~ 100
        fab.setProgress(percents);
    }

    /**
     * Remote http(s) URLs count as available only once fully cached, so a half-downloaded video
     * cannot be applied. Any other string counts as available if Uri.parse does not throw.
     * Example: an https URL still downloading returns false, and the fab shows the downloading
     * toast.
     */
    boolean isVideoAvailable() {

        if (wallpaper != null) {
            if (wallpaper.url.startsWith("http://") || wallpaper.url.startsWith("https://")) {
                return ComicApplication.getVideoCache().isCached(wallpaper.url);

            } else {
                Uri uri = null;
                try {
                    uri = Uri.parse(wallpaper.url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (uri != null) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected int getLayoutId() {

        // requestWindowFeature only works before the window gets content, so it has to come before
        // the returned layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // From Lollipop on, the layout extends under a transparent status bar. setStatusBarColor
        // needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, with the translucent flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        return R.layout.activity_video;
    }

    @Override
    protected void initViews() {

        boolean forcedVip = getIntent().getBooleanExtra("KEY_FOURCE_VIP", false);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("KEY_WALLPAPER");

        // Without a wallpaper there is nothing to play or apply, so the activity closes before any
        // listener is wired.
        if (wallpaper == null) {
            finish();
            return;
        }

        if (!AppSettings.getInstance(getApplication()).isTutorialShown()) {
            showTutorial(fab);
        }

        fab.setOnClickListener(view -> {

            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.hide();
            }

            // When forced VIP applies, ads are not blocked and the companion package is missing,
            // the wallpaper is not applied. The user goes to LeadingActivity or, once ads have
            // loaded, sees the unlock dialog. Example: forcedVip true, ads not blocked, package
            // missing, adsLoaded false leads to LeadingActivity.
            if (forcedVip && !AdBlocker.isAdsBlocked() && !AppUtils.isPackageInstalled(this, "com.example.videoapp")) {
                if (!AppConfig.adsLoaded) {
                    Intent intent = new Intent();
                    intent.setClass(this, LeadingActivity.class);
                    startActivity(intent);
                } else {
                    showUnlockDialog();
                }

                return;
            }

            // With forcedVip set and ads not blocked, this is reached only when the companion
            // package is installed, so its launch intent is started instead. Any exception from
            // starting it is printed.
            if (!AdBlocker.isAdsBlocked() && forcedVip) {
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.example.videoapp"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            if (isVideoAvailable()) {

                // A false return from setLiveWallpaper leads straight to onWallpaperSet; on true
                // this handler does nothing more.
                if (!VideoWallService.setLiveWallpaper(this, wallpaper.url)) {
                    onWallpaperSet();
                }

            } else {
                showToast(getString(R.string.video_is_downloading_pls_wait));
            }
        });

        // An already cached video shows the completed icon immediately.
        if (isVideoAvailable()) {
            fab.setIcon(R.drawable.ic_fab_complete, R.drawable.ic_fab_complete);
        }

        // The spinner hides and playback starts only once the player is prepared; the transparent
        // background lets the video show through.
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.INVISIBLE);
            videoView.setBackgroundResource(R.color.transparent);
            videoView.start();
        });

        videoView.setOnCompletionListener(mp -> stopVideo());
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            stopVideo();
            return true;
        });

        closeAd.setOnClickListener(this);
    }


    @Override
    protected void initData() {

        if (wallpaper == null) return;
        String url = wallpaper.url;

        try {
            // Registered for the original URL, not the proxy one, matching the key that onDestroy
            // unregisters.
            ComicApplication.getVideoCache().registerCacheListener(this, wallpaper.url);

            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Only remote URLs go through the cache proxy; passing true lets the cache return
                // a local file URI when the video is already fully cached.
                url = ComicApplication.getVideoCache().getProxyUrl(url, true);
            }

            Logger.debug("VideoPreviewActivity", "video url = %s", url);

            videoView.setVideoPath(url);

            // Ad setup runs only after the video source is set; an exception anywhere in this
            // block shows a generic toast instead.
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Unknown error");
        }
    }

    /**
     * Stores the wallpaper-set flag, sends the user to the home screen, and also finishes the
     * activity when ads are blocked or retryCount has reached 2.
     */
    void onWallpaperSet() {
        showToast(getString(R.string.successfully_set_up_the_wallpaper));
        AppSettings.getInstance(this).setWallpaperSet(true);

        if (!AdBlocker.isAdsBlocked() && retryCount < 2) {
            AppUtils.goToHomeScreen(this);
        } else {
            AppUtils.goToHomeScreen(this);
            finish();
        }

        AppSettings.getInstance(this).onWallpaperSet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 101, onWallpaperSet runs only if the service reports its wallpaper as
        // active.
        if (requestCode == 101) {
            if (!VideoWallService.isNotActiveWallpaper(this)) {
                onWallpaperSet();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back press is used up when the ad loader shows an ad; with no loader, or when no ad
        // is shown, normal back navigation runs.
        if (adLoader != null ? !adLoader.showAd() : true) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_ad:
                // Hides the native ad area; close_ad is the only click this listener handles.
                nativeAdContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On each purchase update, an order with purchaseState 0 stores a hash of the Android ID
        // as the user id, and no such order resets it to an empty string. Bus event 133 is posted
        // only while ads are still not blocked.
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {

            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

                Gson gson = new Gson();
                boolean hasPurchase = false;

                for (Purchase purchase : purchases) {

                    String purchaseData = purchase.getOriginalJson();

                    Order order = gson.fromJson(purchaseData, Order.class);

                    if (order.purchaseState == 0) {
                        hasPurchase = true;
                        break;
                    }
                }


                boolean adBlocked = AdBlocker.isAdsBlocked();

                if (hasPurchase) {

                    String androidIdHash = AppUtils.getAndroidIdHash(ComicApplication.instance);
                    AppSettings.getInstance(ComicApplication.instance).setUserId(androidIdHash);

                    if (!adBlocked) {
                        RxBus.getInstance().post(new BusEvent(133));
                    }
                } else {

                    AppSettings.getInstance(ComicApplication.instance).setUserId("");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.debug("InsertAd", "Video Preview onDestroy");

        if (wallpaper != null) {
            ComicApplication.getVideoCache().unregisterCacheListener(this, wallpaper.url);
        }

        if (animator != null && animator.isRunning()) {
            animator.end();
        }

        if (billingManager != null) {
            billingManager.destroy();
        }

        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }

        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
        }

        fab.setOnClickListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when the player allows it, keeping the position for onResume.
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After onStop has stopped playback, resume reopens the video, which then plays again
        // through the prepared listener.
        if (!videoView.isPlaying()) {
            videoView.resume();
        }

        // Purchases are re-queried on each return only when the billing client reports response
        // code 0, so the stored user id follows purchases made elsewhere.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopVideo();
    }

}

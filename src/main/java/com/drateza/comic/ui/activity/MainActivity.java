/*
 * Hosts the app's main screen: a navigation drawer whose items swap content fragments or launch
 * other activities, a header that can show a user-picked, cropped background image, and the hookup
 * of billing, ads and analytics. On start, onCreate builds the BillingManager and may show a
 * one-time feedback dialog or run a custom action passed in the launch extras. initViews and
 * initData then set up views, SDKs, permissions and tags. Picking a header image runs in this
 * order: onClick opens a chooser, onActivityResult passes the picked Uri to startCrop, and the
 * crop result is stored in AppSettings and loaded by loadHeadImage. The IronSource user id is
 * fetched in the background before IronSource is initialised.
 */
package com.drateza.comic.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.AppConfig;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.billing.BillingManager;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.CustomAction;
import com.drateza.comic.model.Order;
import com.drateza.comic.model.Tag;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.MainPresenter;
import com.drateza.comic.ui.view.TagView;
import com.drateza.comic.ui.fragment.AllFragment;
import com.drateza.comic.ui.fragment.CategoryFragment;
import com.drateza.comic.ui.fragment.LatestUpdatesFragment;
import com.drateza.comic.ui.fragment.FeatureFragment;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.talvelor.PatternActivity;
import com.ralmevia.ui.fragment.HomeFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        TagView, com.ironsource.mediationsdk.sdk.InterstitialListener {
    private final static String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    View headerView;
    View premiumView;
    /**
     * Time of the last Back press that reached the exit check; it starts at 0, so the first press
     * always shows the toast instead of exiting.
     */
    private long lastBackPressTime;
    private BillingManager billingManager;
    private com.tbruyelle.rxpermissions.RxPermissions permissionHelper;
    private MainPresenter mainPresenter;

    /**
     * Kept so onDestroy can cancel it, which stops onPostExecute from initialising IronSource
     * after the activity is gone.
     */
    private AsyncTask<Void, Void, String> fetchUserIdTask;
    /**
     * Fallback user id, used when no advertiser id can be read.
     */
    private final String userIdKey = "userId";

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    // action 3: comic detail, 1: external browser, 2: in-app web page
    void openCustomAction(CustomAction action) {
        Intent intent = null;
        if (action.action == CustomAction.Action.ACTION_COMIC) {
            if (action.comic != null) {
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("Comic", action.comic);
            }
        } else if (action.action == CustomAction.Action.ACTION_URL_OPEN_WITH_BROWSER) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(action.url));
        } else if (action.action == CustomAction.Action.ACTION_URL_OPEN_WITH_APP) {
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("Url", action.url);
            intent.setAction(Intent.ACTION_VIEW);
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Only replaces the shared AppConfig.tags list in memory; showTags also asks the presenter to
     * save them.
     */
    @Override
    public void appendTags(List<Tag> tags) {
        AppConfig.tags = tags;
    }

    @Override
    public void showTags(List<Tag> tags) {
        AppConfig.tags = tags;
        mainPresenter.saveTags(tags);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The floating button reopens the most recent history entry through the presenter and logs
        // an analytics event.
        fab.setOnClickListener(v-> {
                mainPresenter.openLatestHistory(MainActivity.this);
            com.umeng.analytics.MobclickAgent.onEvent(ComicApplication.instance, "Action_Time_Visit");
        });

        // The toggle ties the START drawer to the toolbar's home button; syncState makes the icon
        // match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        // Clicks on the header, outside the premium button, start the custom image picker in
        // onClick.
        headerView.setOnClickListener(this);

        // The feature list is the first content shown, the same fragment the "hot" drawer item
        // opens.
        replaceFragment(FeatureFragment.class, null);

        premiumView = headerView.findViewById(R.id.premium_plan);
        // Users whose ads are already blocked never see the premium entry in the header.
        if (AdBlocker.isAdsBlocked())
            premiumView.setVisibility(View.GONE);
        premiumView.setOnClickListener(this);

        // Restores a header image chosen earlier; with no stored path the layout's own background
        // stays.
        String headImage = AppSettings.getInstance(this).getHeadImage();
        if (!TextUtils.isEmpty(headImage))
            loadHeadImage(headImage);

    }

    /**
     * Keeps a typed reference to the presenter and attaches this view before returning it, so view
     * callbacks such as showTags can reach it.
     */
    @Override
    protected BasePresenter createPresenter() {
        mainPresenter = new MainPresenter();
        mainPresenter.attachView(this);
        return mainPresenter;
    }

    @Override
    protected void initData() {
        AppLovinSdk.initializeSdk(getApplicationContext());
        com.ironsource.mediationsdk.integration.IntegrationHelper.validateIntegration(this);
        // Runs in the background; IronSource is initialised only once the advertiser id arrives in
        // onUserIdLoaded.
        fetchUserId();
        IronSource.shouldTrackNetworkState(getApplicationContext(), true);

        // Created here so onClick can check the storage permission before opening the image
        // chooser.
        permissionHelper = new com.tbruyelle.rxpermissions.RxPermissions(this);

        // Cached tag JSON is parsed locally; only when nothing is cached are tags loaded through
        // the presenter.
        String tagsJson = AppSettings.getInstance(ComicApplication.instance).getTagsJson();
        if (TextUtils.isEmpty(tagsJson)) {
            mainPresenter.loadTags();
        } else
            mainPresenter.parseTags(tagsJson);
    }

    private void startCrop(@NonNull Uri uri) {
        // The timestamp makes each crop write a new file in the cache directory instead of
        // overwriting the previous image.
        String destinationFileName = "comic_head" + System.currentTimeMillis() +".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = applyAspectRatio(uCrop);
        uCrop = applyCropOptions(uCrop);
        uCrop.start(MainActivity.this);
    }

    private UCrop applyCropOptions(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Lossless PNG at full quality; free-style crop lets the user change the crop box beyond
        // the starting ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    // crop to the drawer header's proportions
    private UCrop applyAspectRatio(@NonNull UCrop uCrop) {
        float ratioX = Float.valueOf(headerView.getWidth());
        float ratioY = Float.valueOf(headerView.getHeight());
        // Before the header has been laid out, width and height are 0 and no ratio is forced. A
        // 1080 by 600 header gives a 1080:600 crop box.
        if (ratioX > 0 && ratioY > 0) {
            return uCrop.withAspectRatio(ratioX, ratioY);
        }
        return uCrop;
    }

    private void handleCropResult(@NonNull Intent result) {
        // The stored value is the file path of the cropped output, which loadHeadImage later
        // passes to Glide again on each launch.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            String headImg = resultUri.getPath();
            AppSettings.getInstance(this).setHeadImage(headImg);
            loadHeadImage(headImg);
        } else {
            showToast(getString(R.string.crop_failed));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the chooser started in onClick; UCrop.REQUEST_CROP is the code
        // uCrop.start uses for its own result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.getData() != null)
                        startCrop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropFailure(data);
        }

    }

    private void handleCropFailure(@NonNull Intent result) {
        showToast(getString(R.string.crop_failed));
    }

    private void loadHeadImage(String url) {
        // Glide is given the application, so the load is not tied to this activity's lifecycle. On
        // failure the header falls back to the bundled head drawable.
        Glide.with(getApplication()).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                headerView.setBackground(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                showToast(getString(R.string.custom_failed));
                headerView.setBackgroundResource(R.drawable.head);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open START drawer takes the Back press first; only with it closed does the
        // double-press exit check run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Exit needs two presses under one second apart: a press at 0 ms shows the toast, and
            // a second at 600 ms gives delta 600, which is under 1000, so super.onBackPressed
            // runs.
            long delta = System.currentTimeMillis() - lastBackPressTime;
            if (delta < 1000) {
                super.onBackPressed();
            } else {
                showToast(getString(R.string.double_click_to_exit));
            }
            // Updated on every press, so a slow second press only restarts the one-second window.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Set only by branches that report through the shared call at the end. The wallpaper,
        // visit and facebook items log their own events, and the account item logs none.
        String eventName = "";

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Items that swap a fragment close the drawer; items that open another activity or share
        // leave it as it is.
        if (id == R.id.all) {
            eventName = "Menu_All_Click";
            replaceFragment(AllFragment.class, null);
            closeDrawer();
        } else if (id == R.id.latest_updates) {
            eventName = "Menu_Latest_Click";
            replaceFragment(LatestUpdatesFragment.class, null);
            closeDrawer();
        } else if (id == R.id.hot) {
            eventName = "Menu_Hot_Click";
            replaceFragment(FeatureFragment.class, null);
            closeDrawer();
        } else if (id == R.id.category) {
            eventName = "Menu_Category_Click";
            replaceFragment(CategoryFragment.class, null);
            closeDrawer();
        } else if (id == R.id.favorite) {
            eventName = "Menu_Favorite_Click";
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            ComicApplication.startActivitySafely(this, intent);
        } else if (id == R.id.history) {
            eventName = "Menu_History_Click";
            Intent intent = new Intent();
            intent.setClass(this, HistoryActivity.class);
            ComicApplication.startActivitySafely(this, intent);
        } else if (id == R.id.nav_share) {
            eventName = "Menu_Share_Click";
            // The share text is the app's store page for this package name, with a referrer query
            // marking the share source.
            String msg = "https://play.google.com/store/apps/details?id=" + getPackageName()
                    + "&referrer=utm_source%3Dcomicreader%26utm_medium%3Dhome_share";
            mainPresenter.shareApp(this, msg);
        } else if (id == R.id.setttings) {
            eventName = "Menu_Settings_Click";
            mainPresenter.openSettings(this);
        } else if (id == R.id.download) {
            eventName = "Menu_Download";
            Intent intent = new Intent();
            intent.setClass(this, DownloadActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.wallpaper) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "Menu_Cick_Wallpaper");
            replaceFragment(HomeFragment.class, null);
            closeDrawer();
        }
        else if (id == R.id.visit) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "Menu_Visit_Web");
            AppUtils.openInBrowser(this, "http://comicreader.example/");
        }
        else if (id == R.id.facebook) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "Menu_Cick_Facebook");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppUtils.getFacebookUrl(this)));
            startActivity(intent);
        }
        else if (id == R.id.account) {
            Intent intent = new Intent(this, BackupActivity.class);
            startActivity(intent);
        }

        // Returning true marks the tapped item as the selected one.
        if (!TextUtils.isEmpty(eventName))
            com.umeng.analytics.MobclickAgent.onEvent(getApplication(), eventName);
        return true;
    }

    private void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.action_filter) {
            // The filter drawer opens from the END edge, apart from the START navigation drawer.
            drawer.openDrawer(GravityCompat.END);
        } else if (item.getItemId() == R.id.action_block_ad) {
            startActivity(new Intent(this, BillingActivity.class));
            com.umeng.analytics.MobclickAgent.onEvent(getApplication(), "Action_Option_Premium");
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(this, AdvancedSearchActivity.class);
            startActivity(intent);
        } else {
            // Items not handled here return true at once; handled ones still go through the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The interstitial callbacks only log; no ad state is kept in this class.
     */
    @Override
    public void onInterstitialAdShowSucceeded() {
        Logger.debug(TAG, "IronSource ad show succeeded");
    }

    @Override
    public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
        Logger.debug(TAG, "IronSource ad show failed = %s", ironSourceError);
    }

    @Override
    public void onInterstitialAdClicked() {
        Logger.debug(TAG, "IronSource ad click");
    }

    @Override
    public void onInterstitialAdClosed() {
        Logger.debug(TAG, "IronSource ad closed");
    }

    @Override
    public void onInterstitialAdOpened() {
        Logger.debug(TAG, "IronSource ad opened");
    }

    @Override
    public void onInterstitialAdReady() {
        Logger.debug(TAG, "IronSource ad ready");
    }

    @Override
    public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
        Logger.debug(TAG, "IronSource ad load failed = %s", ironSourceError);
    }

    private void initIronSource(String cfg, String userId) {
        // The listener, client-side callbacks and user id are all set before IronSource.init is
        // called with the app key.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setInterstitialListener(this);

        com.ironsource.mediationsdk.IronSource.setUserId(userId);
        com.ironsource.mediationsdk.IronSource.init(this, cfg);
    }

    private void fetchUserId() {
        fetchUserIdTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Reading the advertiser id runs off the main thread; the result is handed to
                // onUserIdLoaded on the main thread by onPostExecute.
                return IronSource.getAdvertiserId(MainActivity.this);
            }

            protected void onPostExecute(String s) {
                onUserIdLoaded(s);
            }
        };
        fetchUserIdTask.execute();
    }

    protected void onUserIdLoaded(String advId) {
        // A null or empty advertiser id is replaced by the value of userIdKey, so init always gets
        // a non-empty id.
        if (TextUtils.isEmpty(advId)) {
            advId = userIdKey;
        }
        initIronSource("YOUR_IRONSOURCE_APP_KEY", advId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener decides paid status from the purchase list each time BillingManager reports
        // updates.
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Gson gson = new Gson();
                boolean isPaid = false;
                // Each purchase's JSON is parsed into an Order; the first with purchaseState 0
                // marks the user as paid and ends the loop.
                for (Purchase purchase : purchases) {
                    Order order = gson.fromJson(purchase.getOriginalJson(), Order.class);
                    // purchaseState 0: purchased
                    if (order.purchaseState == 0) {
                        isPaid = true;
                        break;
                    }
                }

                // Read before the user id is written, so the event below is posted only when the
                // state changes from not blocked to paid.
                boolean oldAdBlocked = AdBlocker.isAdsBlocked();
                if (isPaid) {
                    // A paid user gets a hash of the Android ID stored as user id. Without a paid
                    // purchase the stored id is cleared to an empty string.
                    String userId = AppUtils.getAndroidIdHash(ComicApplication.instance);
                    AppSettings.getInstance(ComicApplication.instance).setUserId(userId);
                    if (!oldAdBlocked) {
                        RxBus.getInstance().post(new BusEvent(133));
                    }
                } else {
                    AppSettings.getInstance(ComicApplication.instance).setUserId("");
                }
            }
        });

        AppSettings appSettings = AppSettings.getInstance(getApplication());
        // Shown from the fourth launch onward, as long as it has never been dismissed.
        if (!appSettings.isFeedbackShown() && appSettings.getLaunchCount() > 3) {

            new AlertDialog.Builder(this).setMessage(R.string.feedback_msg_tips)
                    .setOnDismissListener(dialog -> {
                        appSettings.setFeedbackShown(true);
                    })
                    .setPositiveButton(R.string.feedback_ok, (dialog, which) -> {
                        dialog.dismiss();
                        AppUtils.openMarket(this);
                    })
                    .setNegativeButton(R.string.feedback_cancle, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create().show();
        }

        try {
            // A "data" extra holds a CustomAction as JSON. A missing extra gives a null action,
            // which is skipped.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String data = (String) bundle.get("data");
                Logger.debug(TAG, "paylod data = %s", data);
                CustomAction action = new Gson().fromJson(data, CustomAction.class);
                if (action != null)
                    openCustomAction(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.premium_plan) {
            intent.setClass(this, BillingActivity.class);
            startActivity(intent);
            com.umeng.analytics.MobclickAgent.onEvent(getApplication(), "Action_Sliding_Premium");
        } else { // select custom image
            // Without storage permission the presenter asks for it and returns; the user must tap
            // again once it is granted.
            if (!permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mainPresenter.requestStoragePermission(permissionHelper);
                return;
            }

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Request code 1 is the one onActivityResult checks to start cropping the picked
            // image.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reconnects billing on each resume, but only when the manager's response code is 0.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0)
            billingManager.connect();

        AppSettings appSettings = AppSettings.getInstance(this);
        // Until the pattern check has passed, every resume opens PatternActivity on top of this
        // screen.
        if (!appSettings.isPatternPassed()) {
            Intent intent = new Intent();
            intent.setClass(this, PatternActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }

        // Cancelling with interruption prevents a late result from reaching onUserIdLoaded after
        // destruction.
        if (fetchUserIdTask != null)
            fetchUserIdTask.cancel(true);

        super.onDestroy();
    }
}

/*
 * Shows a home feed of subjects in a vertical list. Promoted subjects are placed at the positions
 * they ask for, and when ads are enabled one native ad is added after the list appears. loadData
 * asks the presenter for the feature page and, at the same time, requests one native ad whose
 * result (or null on failure) is stored in adsFuture. When showFeaturePage draws the list,
 * startAdTask waits on that future off the UI thread and inserts the ad when it completes. Taps on
 * a subject's "more" control open a browser, a market link or a wallpaper list, depending on the
 * query's prefix.
 */
package com.ralmevia.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Subject;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.ui.activity.BaseActivity;
import com.drateza.comic.ui.activity.SettableFuture;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.fragment.BaseFragment;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralmevia.ads.VideoPreviewLauncher;
import com.drateza.comic.model.FeaturePage;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.presenter.HomePresenter;
import com.ralmevia.ui.adapter.HomeAdapter;
import com.ralmevia.ui.activity.WallpaperMoreActivity;
import com.ralmevia.ui.item.TypedContentItem;
import com.ralmevia.ui.view.HomeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合类型
 */
public class HomeFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, HomeView {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    HomeAdapter adapter;
    private HomePresenter presenter;
    private FeaturePage featurePage;

    /***********************  native ad ****************************/
    private AsyncTask<Void, Void, List<AppLovinNativeAd>> adTask;
    /**
     * Shared between the load callback, which sets it, and the ad task, which waits on it; both
     * load outcomes set a value, so the waiting task wakes once the load ends.
     */
    private SettableFuture<List<AppLovinNativeAd>> adsFuture = SettableFuture.create();

    /**
     * Asks the native ad service for the given number of ads; success stores the list, and failure
     * stores null so the waiter is never left blocked.
     */
    private void loadAds(final int amount) {
        final com.applovin.nativeAds.AppLovinNativeAdService adService = AppLovinSdk.getInstance(getContext()).getNativeAdService();
        adService.loadNativeAds(amount, new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> nativeAds) {
                adsFuture.setResult(nativeAds);
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                adsFuture.setResult(null);
            }
        });
    }

    /**
     * Returns 1 when the page has no ad subjects, otherwise 2; for example, a page with two ad
     * subjects puts the native ad at position 2.
     */
    private int getAdInsertIndex() {
        if (featurePage == null || featurePage.adSubjects == null || featurePage.adSubjects.size() <= 0) {
            return 1;
        }
        return 2;
    }

    /**
     * The background step blocks on adsFuture until loadAds delivers a result; an interrupt
     * returns null, so nothing is inserted.
     */
    private void startAdTask() {
        adTask = new AsyncTask<Void, Void, List<AppLovinNativeAd>>() {
            @Override
            protected List<AppLovinNativeAd> doInBackground(Void... voids) {
                try {
                    return adsFuture.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<AppLovinNativeAd> nativeAds) {
                addAdToFeed(nativeAds);
            }

            protected void addAdToFeed(List<AppLovinNativeAd> nativeAds) {
                // A null activity means the fragment was detached before the ad arrived, so the
                // adapter is left alone.
                if (getActivity() == null) return;

                // add Ad
                if (nativeAds != null && nativeAds.size() > 0
                        && adapter.getItemCount() > 1
                        && !AdBlocker.isAdsBlocked()) {
                    // Only the first ad is used, as a type-6 item, and only when the feed already
                    // has more than one item and ads are not blocked.
                    adapter.addData(getAdInsertIndex(), new TypedContentItem(6, nativeAds.get(0)));
                }
            }
        };
        adTask.execute();
    }

    /***********************  native ad ****************************/

    @Override
    public ComicApplication getComicApplication() {
        return null;
    }

    @Override
    public void setThemeColor(int color) {

    }

    @Override
    public void openSubject(Subject subject) {
        // Wallpapers win over ads; a subject with neither does nothing.
        if (subject.wallpapers != null && subject.wallpapers.size() > 0) {
            openWallpaper(subject.wallpapers.get(0));
        } else if (subject.ads != null && subject.ads.size() > 0) {
            AppUtils.openInBrowser(getActivity(), subject.ads.get(0).trackUrl);
        }
    }

    @Override
    public void showFeaturePage(FeaturePage featurePage) {
        // Returns early and leaves the current list as it is.
        if (AppSettings.getInstance(getContext()).isFeaturePageHidden()) {
            return;
        }

        if (featurePage != null) {
            this.featurePage = featurePage;

            // Regular subjects become type-2 items in page order.
            List<TypedContentItem> items = new ArrayList<>();
            for (Subject subject : this.featurePage.subjects) {
                items.add(new TypedContentItem(2, subject));
            }

            // insert adSubjects to list
            if (this.featurePage.adSubjects != null) {
                // Each index refers to the list as it stands at that moment, earlier ad insertions
                // included; with 4 items, index 2 goes to position 2 and shifts the rest, while
                // index 9 or -1 is appended.
                for (Subject subject : this.featurePage.adSubjects) {
                    final TypedContentItem typedContentItem = new TypedContentItem(3, subject);
                    // append ad to items
                    if (subject.index < 0 || subject.index >= items.size()) {
                        items.add(typedContentItem);
                    } else {
                        items.add(subject.index, typedContentItem);
                    }
                }
            }

            // Clearing before adding replaces the whole feed, and the RecyclerView gets its
            // adapter only here, once data exists.
            adapter.clearData();
            adapter.addData(items);
            recyclerView.setAdapter(adapter);

            // load Ads
            if (AdBlocker.hasAds()) {   // check whether has ads or not
                // Started after the items are in place, because addAdToFeed needs more than one
                // item.
                startAdTask();
            }
        }
        // Runs even when the page is null, so the loading indicator always stops.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void openWallpaper(Wallpaper wallpaper) {
        // Only the "video" type, in any case, opens a preview; every other type just shows a
        // toast.
        if ("video".equalsIgnoreCase(wallpaper.type)) {
            VideoPreviewLauncher.launch((BaseActivity) getActivity(), wallpaper);
        } else {
            "pic".equalsIgnoreCase(wallpaper.type);
            showToast("Coming soon...");
        }
    }

    @Override
    public void showError(Throwable e) {
        Logger.debug(HomeFragment.class.getSimpleName(), "error = %s", e.getMessage());
        refreshLayout.setRefreshing(false);
        showToast(getString(R.string.load_failed));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler;
    }

    @Override
    protected void initViews() {
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // Swipe is off; the layout serves only as a loading indicator driven by showLoading,
        // showFeaturePage and showError.
        refreshLayout.setEnabled(false);    // disable swipe for home page

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        adapter = new HomeAdapter();
        // The adapter is created here but attached only in showFeaturePage.
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void loadData() {
        // The page request and the ad request run together; the ad result waits in adsFuture until
        // startAdTask reads it.
        presenter.loadFeaturePage();
        //load Ads
        if (AdBlocker.hasAds()) {   // check whether has ads or not
            loadAds(1);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new HomePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void dismissBanner() {
        // Ad items are removed from the list before the base class dismisses the banner.
        adapter.removeAdItems();
        super.dismissBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adTask != null) {
            // cancel(true) interrupts a thread blocked on adsFuture; a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no ad is added afterwards.
            adTask.cancel(true);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
        final DecoratedMultiAdapter adapter = (DecoratedMultiAdapter) quickAdapter;
        switch (view.getId()) {
            case R.id.more: {
                try {
                    // The casts assume the clicked item wraps a Subject; a wrong type or a null
                    // query throws, is caught, and the click does nothing.
                    final TypedContentItem typedContentItem = (TypedContentItem) adapter.getItem(position);
                    final Subject subject = (Subject) typedContentItem.getData();
                    final String query = subject.query;
                    if (query.startsWith("http://") || query.startsWith("https://")) {
                        AppUtils.openInBrowser(getActivity(), query);
                    } else if (query.startsWith("market://")) {
                        AppUtils.openUrl(getActivity(), query);
                    } else {
                        final Intent intent = new Intent();
                        intent.putExtra("KEY_QUERY", query);
                        intent.setClass(getActivity(), WallpaperMoreActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

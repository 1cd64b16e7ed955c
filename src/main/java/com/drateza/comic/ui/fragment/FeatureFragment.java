/*
 * Shows the app's home feed as a list and, in some cases, a list of YouTube video results in its
 * place. The presenter loads a FeaturePage, and showFeaturePage either starts a "top anime" video
 * search or turns the page into header, subject and ad-subject rows in subjectAdapter. Alongside
 * the page load, one AppLovin native ad may be requested; its callback fills the shared adResult
 * future. A background task waits on that future and inserts the ad as one more row. Both adapters
 * are created once in initViews and swapped onto the same RecyclerView by the show methods.
 */
package com.drateza.comic.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.AppConfig;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.log.Logger;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.VideoPresenter;
import com.drateza.comic.model.FeaturePage;
import com.drateza.comic.model.SearchItem;
import com.drateza.comic.model.Subject;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.adapter.HomeMultiAdapter;
import com.drateza.comic.ui.adapter.SearchAdapter;
import com.drateza.comic.ui.adapter.item.DataItemAlt;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.activity.MoreActivity;
import com.drateza.comic.ui.activity.PromotionActivity;
import com.drateza.comic.ui.activity.WebViewActivity;
import com.drateza.comic.ui.activity.YoutubePlayerActivity;
import com.drateza.comic.ui.activity.SettableFuture;
import com.drateza.comic.ui.view.FeaturePageView;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.api.services.youtube.model.SearchResult;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Child clicks come only from subjectAdapter and row clicks only from searchAdapter, because each
 * adapter registers just one of the two listeners.
 */
public class FeatureFragment extends BaseFragment implements FeaturePageView, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    HomeMultiAdapter subjectAdapter;
    SearchAdapter searchAdapter;


    private VideoPresenter videoPresenter;
    private FeaturePage featurePage;


    public FeatureFragment() {
    }

    /**
     * Set only by startAdTask and cancelled in onDestroy; cancel(true) interrupts a task still
     * waiting on adResult, so it returns null.
     */
    AsyncTask<Void, Void, List<AppLovinNativeAd>> adTask;
    /**
     * Single handoff between the AppLovin callback thread and adTask; it receives the loaded list,
     * or null when loading fails.
     */
    private SettableFuture<List<AppLovinNativeAd>> adResult = SettableFuture.create();

    /**
     * Returns at once; the listener later completes adResult, which is the only way the ads reach
     * the list.
     */
    private void loadNativeAds(int num) {
        AppLovinSdk.getInstance(getContext()).getNativeAdService().loadNativeAds(num, new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                adResult.setResult(null);
            }

            @Override
            public void onNativeAdsLoaded(List<AppLovinNativeAd> list) {
                adResult.setResult(list);
            }
        });
    }

    /**
     * The request starts in parallel with the feature page load, so adResult may be done before or
     * after the page arrives.
     */
    private void loadAdsIfAllowed() {
        if (AdBlocker.hasAds()) {
            loadNativeAds(1);
        }
    }

    /**
     * Position 0 holds the header; with ad subjects present the native ad goes to 2, after the
     * first row below the header, otherwise to 1.
     */
    private int adInsertPosition() {
        if (featurePage != null && featurePage.adSubjects != null && featurePage.adSubjects.size() > 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Runs only after the list is built, so adInsertPosition sees the stored featurePage.
     */
    private void startAdTask() {
        adTask = new AsyncTask<Void, Void, List<AppLovinNativeAd>>() {

            @Override
            protected List<AppLovinNativeAd> doInBackground(Void... voids) {
                try {
                    // Blocks until the AppLovin callback delivers a result
                    return adResult.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<AppLovinNativeAd> nativeAds) {
                onAdsLoaded(nativeAds);
            }

            // Needs an attached activity, a non-empty list and more than one adapter row (header
            // plus content); only the first ad is used, as a type 6 row.
            protected void onAdsLoaded(List<AppLovinNativeAd> nativeAds) {
                if (getActivity() != null && nativeAds != null && nativeAds.size() > 0) {
                    if (subjectAdapter.getItemCount() > 1 && !AdBlocker.isAdsBlocked()) {
                        subjectAdapter.addData(adInsertPosition(), new DataItemAlt(6, nativeAds.get(0)));
                    }
                }
            }
        };
        adTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feature;
    }

    @Override
    protected void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        subjectAdapter = new HomeMultiAdapter();
        subjectAdapter.setOnItemChildClickListener(this);

        searchAdapter = new SearchAdapter();
        searchAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Both requests go out together; the ad result waits in adResult until showFeaturePage
        // starts adTask.
        videoPresenter.loadFeaturePage();
        loadAdsIfAllowed();
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is kept so loadData and the audit branch can call it later.
        videoPresenter = new VideoPresenter();
        videoPresenter.attachView(this);
        return videoPresenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setThemeColor(int color) {

    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showFeaturePage(FeaturePage featurePage) {
        if (featurePage != null) {
            AppConfig.adsLoaded = featurePage.enableReward;
            // While the page is under review, show video search results instead, and the
            // notification in the browser (else it opens in the web page below)
            if (!AppSettings.getInstance(getContext()).isAuditPassed() && featurePage.isAuditing()) {
                if (!TextUtils.isEmpty(featurePage.notification)) {
                    AppUtils.openInBrowser(getContext(), featurePage.notification);
                }
                videoPresenter.searchVideos("top anime");
                AppConfig.adsEnabled = true;
                return;
            } else {
                AppSettings.getInstance(getContext()).setStore(featurePage.store);
            }
            try {
                // Languages are saved as a JSON string only when the list is non-empty; a
                // serialization failure is only logged.
                if (featurePage.languages != null && featurePage.languages.size() > 0) {
                    String languageGson = new Gson().toJson(featurePage.languages);
                    AppSettings.getInstance(getContext()).setLanguages(languageGson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the audit branch ads are switched off and that choice is persisted.
            AppConfig.adsEnabled = false;
            AppSettings.getInstance(getContext()).setAdsEnabled(AppConfig.adsEnabled);
            if (!TextUtils.isEmpty(featurePage.notification)) {
                WebViewActivity.start(getActivity(), featurePage.notification);
            }
            // The promotion opens unless the value stored under its id is -1; a missing value
            // defaults to 0, so it opens.
            if (featurePage.promotion != null && AppSettings.getInstance(getContext()).getInt(featurePage.promotion.id, 0) != -1) {
                startActivity(new Intent(getActivity(), PromotionActivity.class).putExtra("PROMOTION", featurePage.promotion));
            }
            // Stored so adInsertPosition can check adSubjects when the ad task finishes.
            this.featurePage = featurePage;
            List<DataItemAlt> data = new ArrayList<>();
            data.add(new DataItemAlt(1, featurePage.header));
            // Builds the subject list, inserting ad subjects at their given index.
            for (Subject subject : featurePage.subjects) {
                data.add(new DataItemAlt(2, subject));
            }
            if (featurePage.adSubjects != null && !AdBlocker.isAdsBlocked()) {
                for (Subject subject : featurePage.adSubjects) {
                    DataItemAlt dataItem = new DataItemAlt(3, subject);
                    // The header plus three subjects gives size 4, so an ad subject with index 2
                    // lands between the first and second subject, and index 7 is appended. Each
                    // insert grows the list, so later indexes count earlier inserted ad subjects.
                    if (subject.index >= 0 && subject.index < data.size()) {
                        data.add(subject.index, dataItem);
                    } else {
                        data.add(dataItem);
                    }
                }
            }
            // Replaces all rows, so repeated calls do not stack pages.
            subjectAdapter.clearData();
            subjectAdapter.addData(data);
            recyclerView.setAdapter(subjectAdapter);
            // A native ad is inserted only when the page brings no ad subjects of its own.
            if (AdBlocker.hasAds() && (featurePage.adSubjects == null || featurePage.adSubjects.size() == 0)) {
                startAdTask();
            }
        }
        // Runs for both null and non-null pages that reach here; the audit branch returns before
        // this line.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void dismissBanner() {
        // Ad rows are removed from the list before the base fragment handles its banner.
        subjectAdapter.removeAdItems();
        super.dismissBanner();
    }

    @Override
    public void showError(Throwable error) {
        // The log uses MainActivity's class name as the tag.
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s", error.getMessage());
        refreshLayout.setRefreshing(false);
        Toast.makeText(ComicApplication.instance, R.string.load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSearchResults(List<SearchResult> items) {
        // addData appends, so the converted results follow any rows already in searchAdapter.
        List<SearchItem> videoItems = new ArrayList<>(items.size());
        for (SearchResult item : items) {
            videoItems.add(new SearchItem(SearchItem.YOUTUBE_RESULT, item));

        }
        searchAdapter.addData(videoItems);
        recyclerView.setAdapter(searchAdapter);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoadMoreError(Throwable error) {
        Logger.debug("FeatureFragment", error.getMessage());
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting the task makes adResult.get throw, and doInBackground returns null.
        if (adTask != null) {
            adTask.cancel(true);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only subjectAdapter registers this listener, so the adapter holds DataItemAlt rows
        // wrapping Subject data.
        DecoratedMultiAdapter multiAdapter = ((DecoratedMultiAdapter) adapter);
        switch (view.getId()) {
            case R.id.more:
                try {
                    HashMap<String, String> params = new HashMap<>(1);
                    Intent intent = new Intent();
                    DataItemAlt dataItem = (DataItemAlt) multiAdapter.getItem(position);
                    Subject subject = (Subject) dataItem.getData();
                    // Ad subjects open actionUrl only when callToAction is non-empty, and they
                    // return before the analytics event.
                    if (subject.ads != null) {
                        if (!TextUtils.isEmpty(subject.callToAction)) {
                            AppUtils.openInBrowser(getContext(), subject.actionUrl);
                        }
                        return;
                    }
                    String actionUrl = subject.actionUrl;
                    if (!TextUtils.isEmpty(actionUrl)) {
                        // http and https links go to the browser and market links to openUrl;
                        // other schemes open nothing here. In all three cases the intent below has
                        // no target set.
                        if (actionUrl.startsWith("http://") || actionUrl.startsWith("https://")) {
                            AppUtils.openInBrowser(getContext(), actionUrl);
                        } else if (actionUrl.startsWith("market://")) {
                            AppUtils.openUrl(getContext(), actionUrl);
                        }
                    } else {
                        // With no actionUrl, the subject's query is passed to MoreActivity.
                        intent.putExtra("query", subject.query);
                        intent.setClass(view.getContext(), MoreActivity.class);
                    }
                    // Every non-ad click is recorded under "Action_More" with the subject name as
                    // title.
                    params.put("title", subject.name);
                    ComicApplication.startActivitySafely(view.getContext(), intent);
                    MobclickAgent.onEvent(view.getContext(), "Action_More", params);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from searchAdapter, the only adapter that registers this listener.
        SearchItem videoItem = (SearchItem) searchAdapter.getItem(position);
        if (videoItem.getContent() instanceof SearchResult) {
            SearchResult item = (SearchResult) videoItem.getContent();
            Intent intent = new Intent();
            intent.setClass(getActivity(), YoutubePlayerActivity.class);
            // Only the video id is passed; non-SearchResult content is ignored.
            intent.putExtra("VIDEO_ID", item.getId().getVideoId());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

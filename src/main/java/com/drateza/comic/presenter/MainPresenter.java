/*
 * Drives the main screen's tag list and menu actions. Tags come from the remote service through
 * loadTags, which bus event 132 re-runs. parseTags and saveTags convert tags to and from JSON with
 * Gson on an io thread, and saveTags persists the result through AppSettings. The remaining
 * methods act on a passed Activity: opening settings, reopening the most recently read comic,
 * sharing a download link and asking for storage permission.
 */
package com.drateza.comic.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.ComicService;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.Tag;
import com.drateza.comic.ui.activity.DetailActivity;
import com.drateza.comic.ui.activity.SettingsActivity;
import com.drateza.comic.ui.view.TagView;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainPresenter extends BasePresenter<TagView> {

    /**
     * Static because it needs only the Activity, not the view or the subscriptions.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        ComicApplication.startActivitySafely(activity, intent);
    }

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();

        registerEvent(132, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                loadTags();
            }
        });
    }

    public void openLatestHistory(Activity activity) {
        // The history table is read synchronously on the calling thread through the DAO, not
        // through a repository.
        List<History> histories = DatabaseMaster.instance().getHistoryDao().loadAll();
        if (histories != null && histories.size() > 0) {
            // Sorting by updateTime in reverse puts the most recently updated history at index 0.
            // Example: of two rows updated earlier and later, the later one is first, and that is
            // the one opened.
            Collections.sort(histories, new Comparator<History>() {

                @Override
                public int compare(History history, History history2) {
                    return history2.getUpdateTime().compareTo(history.getUpdateTime());
                }
            });
            Comic comic = new Comic();
            History history = histories.get(0);
            comic.comicId = history.getComicId();
            comic.description = history.getDesc();
            comic.author = history.getAuthor();
            comic.name = history.getTitle();
            comic.cover = history.getCoverUrl();
            comic.status = history.getStatus();
            comic.cover = history.getCoverUrl();
            comic.genre = history.getGenre();
            comic.ratings = history.getScore();
            comic.trackUrl = history.getTrackUrl();
            comic.updateAt = history.getComicUpdateTime();
            Intent intent = new Intent();
            intent.setClass(activity.getApplication(), DetailActivity.class);
            intent.putExtra("Comic", comic);
            ComicApplication.startActivitySafely(activity, intent);
        } else {
            // A null or empty history list shows a short toast instead of opening anything.
            Toast.makeText(activity.getApplication(), R.string.has_no_history, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareApp(Activity activity, String downloadUrl) {
        // The same localized text is passed twice to shareText, along with the download link.
        String share = activity.getString(R.string.share_with_others);
        AppUtils.shareText(activity, share, share, downloadUrl);
    }

    /**
     * The request covers write access to external storage only, and the result callback takes no
     * action.
     */
    public void requestStoragePermission(com.tbruyelle.rxpermissions.RxPermissions rxPermissions) {
        rxPermissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
            }
        });
    }

    /**
     * The TypeToken keeps the ArrayList<Tag> element type that generic erasure would otherwise
     * drop, so Gson builds Tag objects rather than maps.
     */
    public void parseTags(final String json) {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<ArrayList<Tag>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Tag>> subscriber) {
                ArrayList<Tag> tags = new Gson().fromJson(json, new TypeToken<ArrayList<Tag>>(){}.getType());
                subscriber.onNext(tags);
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Tag>>() {
                    @Override
                    public void call(ArrayList<Tag> tags) {
                        // Parsed tags go to appendTags, while tags fetched by loadTags go to
                        // showTags.
                        if (view != null)view.appendTags(tags);
                    }
                }, new Action1<Throwable>() {
                    // A parse failure, such as malformed JSON, ends here and the view is not told.
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    public void saveTags(final List<Tag> tags) {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Serializing and writing the settings both run on the io thread. onNext(null) is
                // the only value a Void stream can carry.
                String json = new Gson().toJson(tags, new TypeToken<List<Tag>>(){}.getType());
                AppSettings.getInstance(ComicApplication.instance).saveTags(json);
                subscriber.onNext(null);
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Void>() {
            // Both callbacks are empty, so the caller gets no confirmation and no error for the
            // save.
            @Override
            public void call(Void avoid) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));
    }

    public void loadTags() {
        ComicService service = new ApiHostFilter().createService();
        // The request is retried through RetryPolicy. The tags, or the error once retrying stops,
        // are then delivered on the main thread to showTags or showError.
        subscriptions.add(service.getTags()
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Tag>>() {
                    @Override
                    public void call(List<Tag> tags) {
                        if (view != null)view.showTags(tags);
                    }
                }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (view != null)view.showError(throwable);
            }
        }));
    }


}

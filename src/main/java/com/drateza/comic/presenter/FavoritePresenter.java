/*
 * Lists the user's favorites as Comic objects for a view and deletes them by comic id.
 * loadFavorites reads every stored favorite, sorts them newest first by creation time, copies the
 * stored fields into Comic objects and shows them on the main thread. removeFavorite deletes
 * directly on the calling thread. Both use the repository fetched in onViewAttached, so the view
 * must be attached before either is called.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.dao.Favorite;
import com.drateza.comic.data.FavoriteRepository;
import com.drateza.comic.model.Comic;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FavoritePresenter extends PageEntryPresenter {

    /**
     * Assigned in onViewAttached; null before that.
     */
    FavoriteRepository favoriteManager;

    /**
     * The delete runs on the calling thread; showDeleteSuccess only signals the view, and the list is
     * not reloaded here.
     */
    public void removeFavorite(Comic comic) {
        favoriteManager.deleteByComicId(comic.comicId);
        if (view != null)view.showDeleteSuccess();
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();

        favoriteManager = FavoriteRepository.getInstance();
    }

    public void loadFavorites() {
        // getAll is evaluated while the Observable is being built, on the calling thread. Only the
        // sort and the mapping run on the io thread.
        subscriptions.add(Observable.from(favoriteManager.getAll())
                .toSortedList(new Func2<Favorite, Favorite, Integer>() {

                    @Override
                    public Integer call(Favorite favorite, Favorite favorite2) {
                        // The arguments are compared in reverse order, so later creation times
                        // come first. Example: of two favorites made earlier and later, the later
                        // one ends up at index 0.
                        return favorite2.getCreateTime().compareTo(favorite.getCreateTime());
                    }
                })
                .map(new Func1<List<Favorite>, List<Comic>>() {

                    @Override
                    public List<Comic> call(List<Favorite> histories) {
                        List<Comic> comics = new ArrayList<>();
                        for (Favorite favorite : histories) {
                            Comic comic = new Comic();
                            comic.pkId = favorite.getId();
                            comic.comicId = favorite.getComicId();
                            comic.description = favorite.getDesc();
                            comic.author = favorite.getAuthor();
                            comic.name = favorite.getTitle();
                            comic.cover = favorite.getCoverUrl();
                            comic.status = favorite.getStatus();
                            comic.cover = favorite.getCoverUrl();
                            comic.genre = favorite.getGenre();
                            comic.ratings = favorite.getScore();
                            comic.trackUrl = favorite.getTrackUrl();
                            // A null stored update time maps to 0, and the value is unboxed only
                            // on the non-null branch.
                            comic.updateAt = favorite.getComicUpdateTime() == null ? 0 : favorite.getComicUpdateTime();
                            comics.add(comic);
                        }
                        return comics;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Comic>>() {
                    @Override
                    public void call(List<Comic> comics) {
                        if (view != null)view.showComics(comics);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Sort or mapping failures are reported through showLoadMoreError.
                        if (view != null)view.showLoadMoreError(throwable);
                    }
                }));
    }
}

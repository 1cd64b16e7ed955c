/*
 * Lists favorite comics by building on BaseRecordActivity and delegating loading and removal to a
 * FavoritePresenter. createPresenter creates and attaches the presenter and keeps it in a field,
 * which initData and deleteComic then use. After the base class handles a tap, the comic's update
 * time is refreshed from the adapter's cached copy and written back to the stored Favorite.
 */
package com.drateza.comic.ui.activity;

import android.view.View;

import com.drateza.comic.dao.Favorite;
import com.drateza.comic.data.FavoriteRepository;
import com.drateza.comic.model.Comic;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.FavoritePresenter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.view.ComicListView;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Favorites list. Through deleteComic, a confirmed long press removes that comic from favorites via
 * the presenter.
 */
public class FavoriteActivity extends BaseRecordActivity implements ComicListView{

    FavoritePresenter favoritePresenter;

    @Override
    protected BasePresenter createPresenter() {
        favoritePresenter = new FavoritePresenter();
        favoritePresenter.attachView(this);
        return favoritePresenter;
    }

    @Override
    protected void deleteComic(Comic comic) {
        favoritePresenter.removeFavorite(comic);
    }

    @Override
    protected void initData() {
        super.initData();
        favoritePresenter.loadFavorites();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tips.setText("My Favorites");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Only items whose data is a Comic are refreshed; any other item gets only the base
        // handling.
        DataItem dataItem = recordAdapter.getItem(position);
        if(dataItem.getData() instanceof Comic){
            Comic comic =(Comic) dataItem.getData();
            // A null cache entry leaves both the row and the stored favorite unchanged.
            Comic comicCache = recordAdapter.getComic(comic.comicId);
            if(comicCache != null) {
                comic.updateAt = comicCache.updateAt;
                // Redraws only the tapped row so it shows the copied update time.
                recordAdapter.notifyItemChanged(position);
                Favorite favorite = FavoriteRepository.getInstance().findByComicId(comic.comicId);
                if(favorite != null){
                    // Persisting the time keeps the Favorite row in line with what the list now
                    // shows.
                    favorite.setComicUpdateTime(comicCache.updateAt);
                    FavoriteRepository.getInstance().update(favorite);
                }
            }
        }
    }
}

/*
 * Gives shared access to the favorites table through a DAO taken from DatabaseMaster when the
 * singleton is first built. The restore path uses findByComicId to skip comics that are already
 * favorited and insertAll to write the rest in one transaction.
 */
package com.drateza.comic.data;

import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.FavoriteDao;

import rx.Observable;

import java.util.List;

public class FavoriteRepository {
    private static FavoriteRepository instance;
    private FavoriteDao favoriteDao;

    private FavoriteRepository() {
        favoriteDao = DatabaseMaster.instance().getFavoriteDao();
    }

    public static FavoriteRepository getInstance() {
        if (instance == null) {
            instance = new FavoriteRepository();
        }
        return instance;
    }

    public Observable<Iterable<Favorite>> insertAll(List<Favorite> favorites) {
        // The returned Observable is cold: the batch insert runs in one transaction only when
        // someone subscribes, and it then emits the inserted entities.
        return favoriteDao.rx().insertInTx(favorites);
    }

    public List<Favorite> getAll() {
        return favoriteDao.loadAll();
    }

    public void deleteByComicId(int comicId) {
        // This is a SQL delete, so Favorite objects already loaded stay in the DAO's identity
        // scope and keep their ids.
        favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comicId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void update(Favorite favorite) {
        favoriteDao.update(favorite);
    }

    public Favorite findByComicId(int comicId) {
        // limit(1) keeps unique() from throwing when several favorites share a comic id; one
        // matching row is returned, or null when none exists.
        return favoriteDao.queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comicId))
                .limit(1)
                .unique();
    }
}

/*
 * Wraps the greenDAO download table behind a singleton built on the first getInstance call. Its
 * constructor takes the DAO from DatabaseMaster, so DatabaseMaster must be usable before that
 * first call; lookups, inserts and deletes then go straight to that DAO.
 */
package com.drateza.comic.data;

import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Download;
import com.drateza.comic.dao.DownloadDao;

public class DownloadRepository {
    private static DownloadRepository instance;
    private DownloadDao downloadDao;

    private DownloadRepository() {
        downloadDao = DatabaseMaster.instance().getDownloadDao();
    }

    public static DownloadRepository getInstance() {
        if (instance == null) {
            instance = new DownloadRepository();
        }
        return instance;
    }

    /**
     * unique() returns null when no row has this comic id and throws if more than one download
     * shares it.
     */
    public Download findByComicId(int comicId) {
        return downloadDao.queryBuilder()
                .where(DownloadDao.Properties.ComicId.eq(comicId))
                .unique();
    }

    public void insert(Download download) {
        long id = downloadDao.insert(download);
        // The row id returned by the insert is copied back onto the entity, so a later delete can
        // find the row by its key.
        download.setId(id);
    }

    public void runInTransaction(Runnable runnable) {
        // greenDAO runs the runnable inside one transaction on the DAO's session and rolls it back
        // if the runnable throws.
        downloadDao.getSession().runInTx(runnable);
    }

    public void delete(Download download) {
        downloadDao.delete(download);
    }
}

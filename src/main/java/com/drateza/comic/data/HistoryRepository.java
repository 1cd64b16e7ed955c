/*
 * Gives shared access to two tables keyed by comic id, plain histories and source histories, each
 * through its own DAO taken from DatabaseMaster when the instance is first built. Each table gets
 * the same calls: a transactional batch insert returned as an Observable, a full load, a one-row
 * lookup by comic id and a delete by comic id. BackupPresenter reads both tables when it builds a
 * backup and uses the lookups and inserts when it restores one.
 */
package com.drateza.comic.data;

import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.HistoryDao;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;

import rx.Observable;

import java.util.List;

public class HistoryRepository {
    private static HistoryRepository instance;
    private HistoryDao historyDao;
    private SourceHistoryDao sourceHistoryDao;

    private HistoryRepository() {
        historyDao = DatabaseMaster.instance().getHistoryDao();
        sourceHistoryDao = DatabaseMaster.instance().getSourceHistoryDao();
    }

    public static HistoryRepository getInstance() {
        if (instance == null) {
            instance = new HistoryRepository();
        }
        return instance;
    }

    public Observable<Iterable<History>> insertHistories(List<History> histories) {
        // Nothing is written until the Observable is subscribed; all histories then go in within
        // one transaction.
        return historyDao.rx().insertInTx(histories);
    }

    public List<History> getAllHistories() {
        return historyDao.loadAll();
    }

    public void deleteHistory(int comicId) {
        // Removes every history row for the comic in one SQL delete, without clearing loaded
        // History objects from the identity scope.
        historyDao.queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq(comicId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void update(History history) {
        historyDao.update(history);
    }

    public History findHistory(int comicId) {
        // With the limit, a comic that has several history rows yields one of them instead of an
        // exception from unique(); null means the comic has no history.
        return historyDao.queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq(comicId))
                .limit(1)
                .unique();
    }

    public Observable<Iterable<SourceHistory>> insertSourceHistories(List<SourceHistory> histories) {
        // Same deferred, single-transaction insert as insertHistories, applied to the
        // source-history table.
        return sourceHistoryDao.rx().insertInTx(histories);
    }

    public List<SourceHistory> getAllSourceHistories() {
        return sourceHistoryDao.loadAll();
    }

    public SourceHistory findSourceHistory(int comicId) {
        return sourceHistoryDao.queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comicId))
                .limit(1)
                .unique();
    }

    public void deleteSourceHistory(int comicId) {
        // Bulk SQL delete of the comic's source histories; SourceHistory objects already loaded
        // are not detached.
        sourceHistoryDao.queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comicId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}

package com.drateza.comic.data;

import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.HistoryDao;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;

import e.e_2;

import java.util.List;

/**
 * Lazy singleton covering both the History and SourceHistory tables; both look rows up by comic
 * id.
 */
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

    /**
     * Deferred insert; nothing is written until the result is subscribed.
     */
    public e_2<Iterable<History>> insertHistories(List<History> histories) {
        return historyDao.rx().a(histories);
    }

    public List<History> getAllHistories() {
        return historyDao.loadAll();
    }

    /**
     * Removes every History row for the comic.
     */
    public void deleteHistory(int comicId) {
        historyDao.queryBuilder()
                .a(HistoryDao.Properties.ComicId.a(comicId))
                .b().b();
    }

    public void update(History history) {
        historyDao.update(history);
    }

    /**
     * Returns at most one History for the comic, or null if there is none.
     */
    public History findHistory(int comicId) {
        return historyDao.queryBuilder()
                .a(HistoryDao.Properties.ComicId.a(comicId))
                .a(1)
                .e();
    }

    /**
     * Deferred insert into the SourceHistory table, the same as insertHistories.
     */
    public e_2<Iterable<SourceHistory>> insertSourceHistories(List<SourceHistory> histories) {
        return sourceHistoryDao.rx().a(histories);
    }

    public List<SourceHistory> getAllSourceHistories() {
        return sourceHistoryDao.loadAll();
    }

    /**
     * Returns at most one SourceHistory for the comic, or null if there is none.
     */
    public SourceHistory findSourceHistory(int comicId) {
        return sourceHistoryDao.queryBuilder()
                .a(SourceHistoryDao.Properties.ComicId.a(comicId))
                .a(1)
                .e();
    }

    /**
     * Removes every SourceHistory row for the comic.
     */
    public void deleteSourceHistory(int comicId) {
        sourceHistoryDao.queryBuilder()
                .a(SourceHistoryDao.Properties.ComicId.a(comicId))
                .b().b();
    }
}

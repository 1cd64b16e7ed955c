/*
 * Gives one unit of work its own DAO instances for the seven comic tables. The constructor copies
 * each DaoConfig from the master's map, gives the copy an identity scope of the requested type,
 * builds the DAO on that copy and registers it under its entity class. Generic AbstractDaoSession
 * calls use this registration to find the right DAO. clear() empties those scopes, and the getters
 * return the DAOs fixed at construction.
 */
package com.drateza.comic.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig sourceHistoryDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig downloadDaoConfig;
    private final DaoConfig tagDaoConfig;

    private final FavoriteDao favoriteDao;
    private final HistoryDao historyDao;
    private final SourceHistoryDao sourceHistoryDao;
    private final TaskDao taskDao;
    private final SearchDao searchDao;
    private final DownloadDao downloadDao;
    private final TagDao tagDao;

    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // clone() keeps this session's identity scope apart from the master's template and from
        // other sessions. get() returns null, and this line throws, if DaoMaster did not register
        // FavoriteDao, so both lists must stay in step.
        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(identityScopeType);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(identityScopeType);

        sourceHistoryDaoConfig = daoConfigMap.get(SourceHistoryDao.class).clone();
        sourceHistoryDaoConfig.initIdentityScope(identityScopeType);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(identityScopeType);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(identityScopeType);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(identityScopeType);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(identityScopeType);

        // The DAOs are built only after every config has its scope, because each DAO takes the
        // identity scope from its config when it is constructed.
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        sourceHistoryDao = new SourceHistoryDao(sourceHistoryDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);

        // Maps each entity class to its DAO, so insert, update, delete and load calls that pass an
        // entity or class through the session reach the right table.
        registerDao(Favorite.class, favoriteDao);
        registerDao(History.class, historyDao);
        registerDao(SourceHistory.class, sourceHistoryDao);
        registerDao(Task.class, taskDao);
        registerDao(Search.class, searchDao);
        registerDao(Download.class, downloadDao);
        registerDao(Task.class, taskDao);
        registerDao(Tag.class, tagDao);
    }

    /**
     * Drops cached entities, so later loads read fresh rows from the database; the DAOs keep the
     * same scopes, now empty. With IdentityScopeType.None there is no scope, and each call does
     * nothing.
     */
    public void clear() {
        favoriteDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        sourceHistoryDaoConfig.clearIdentityScope();
        taskDaoConfig.clearIdentityScope();
        searchDaoConfig.clearIdentityScope();
        downloadDaoConfig.clearIdentityScope();
        taskDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return sourceHistoryDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }
}

/*
 * Holds favorites, reading histories and source histories together as one object for backup and
 * restore; the constructor stores the given lists as they are.
 */
package com.drateza.comic.model;

import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.SourceHistory;

import java.util.List;

/**
 * 用于备份还原的存储实体
 */
public class Backup {
    public List<Favorite> favorites;
    public List<History> histories;
    public List<SourceHistory> sourceHistories;

    public Backup(List<Favorite> favorites, List<History> histories, List<SourceHistory> sourceHistories) {
        this.favorites = favorites;
        this.histories = histories;
        this.sourceHistories = sourceHistories;
    }
}

/*
 * Holds one row of the HISTORY table as a plain mutable object; HistoryDao builds it with the
 * fourteen-argument constructor in column order and writes it back through the getters. All fields
 * are nullable boxes except score, a primitive float that is 0.0 unless set. That keeps
 * HistoryDao's binding of the NOT NULL SCORE column valid.
 */
package com.drateza.comic.dao;

/**
 * The last chapter read of one comic (table HISTORY); times are epoch milliseconds.
 */
public class History {

    /**
     * Null before the first insert; HistoryDao then fills it with SQLite's row id and uses null to
     * decide whether the object has a stored row.
     */
    private Long id;
    private Integer comicId;
    private String coverUrl;
    private String trackUrl;
    private String title;
    private String desc;
    private String author;
    /**
     * Boxed, so null stays distinct from 0 and is stored as NULL in the INDEX column.
     */
    private Integer index;
    private String status;
    /**
     * Primitive, so it always has a value, and HistoryDao writes it on every save.
     */
    private float score;
    private String genre;
    private String tags;
    /**
     * This field and updateTime are raw Longs, so HistoryDao stores them with no Date conversion;
     * null stays NULL.
     */
    private Long comicUpdateTime;
    private Long updateTime;

    public History() {
    }

    /**
     * Parameters follow HISTORY's column order so HistoryDao.readEntity can fill them by position;
     * several adjacent String parameters share a type, so swapping two would still compile but
     * misplace the values.
     */
    public History(Long id, Integer comicId, String coverUrl, String trackUrl, String title, String desc, String author, Integer index, String status, float score, String genre, String tags, Long comicUpdateTime, Long updateTime) {
        this.id = id;
        this.comicId = comicId;
        this.coverUrl = coverUrl;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.index = index;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.tags = tags;
        this.comicUpdateTime = comicUpdateTime;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getComicId() {
        return comicId;
    }

    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(Long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}

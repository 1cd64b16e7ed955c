/*
 * Holds one row of the FAVORITE table as a plain mutable object; FavoriteDao builds it with the
 * twelve-argument constructor in column order and reads it back through the getters. Every field
 * except score may be null. Score is a primitive float, so an instance made with the no-argument
 * constructor carries 0.0, and FavoriteDao can always write a value for its NOT NULL column.
 */
package com.drateza.comic.dao;

/**
 * A comic the user keeps in favorites (table FAVORITE); times are epoch milliseconds.
 */
public class Favorite {

    /**
     * Null until the row is inserted; FavoriteDao then sets it to SQLite's row id, and its hasKey
     * uses null to tell new objects from stored ones.
     */
    private Long id;
    private Integer comicId;
    private String coverUrl;
    private String trackUrl;
    private String title;
    private String desc;
    private String author;
    private String status;
    /**
     * Primitive, unlike the boxed fields, so it can never be absent: it is 0.0 unless set.
     */
    private float score;
    private String genre;
    /**
     * Kept as a raw Long, so FavoriteDao binds and reads it with no Date conversion; null stays
     * NULL in the column.
     */
    private Long comicUpdateTime;
    private Long createTime;

    public Favorite() {
    }

    /**
     * Argument order matches FAVORITE's columns so FavoriteDao.readEntity can pass cursor values
     * by position; swapping two String parameters would still compile but would store the values
     * in the wrong fields.
     */
    public Favorite(Long id, Integer comicId, String coverUrl, String trackUrl, String title, String desc, String author, String status, float score, String genre, Long comicUpdateTime, Long createTime) {
        this.id = id;
        this.comicId = comicId;
        this.coverUrl = coverUrl;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.comicUpdateTime = comicUpdateTime;
        this.createTime = createTime;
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

    public Long getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(Long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}

/*
 * Holds one download record, the entity class that DaoSession registers with DownloadDao. It
 * carries a comic's id, cover, tracking URL, descriptive text, status, score, genre, tags and two
 * timestamps. Every field is a nullable reference type with a plain getter and setter. The three
 * constructors fill no field, only the key, or every field in declaration order.
 */
package com.drateza.comic.dao;

import java.util.Date;

public class Download {

    /**
     * A boxed Long, so it stays null after the no-argument constructor until it is set.
     */
    private Long id;
    /**
     * 漫画ID
     */
    private Integer comicId;
    /**
     * 封面
     */
    private String cover;
    /**
     * 更新URL
     */
    private String trackUrl;
    /**
     * 标题
     */
    private String title;
    /**
     * 简介
     */
    private String desc;
    /**
     * 作者
     */
    private String author;
    /**
     * 状态
     */
    private String status;
    /**
     * 评分
     */
    private Float score;
    /**
     * 类型
     */
    private String genre;
    /**
     * 标签
     */
    private String tags;
    /**
     * 上次更新时间
     */
    private java.util.Date updateTime;
    /**
     * 创建时间
     */
    private java.util.Date createTime;

    public Download() {
    }

    public Download(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order. Swapping two neighbours of the same type, such as title and
     * desc, still compiles but puts the values in the wrong fields.
     */
    public Download(Long id, Integer comicId, String cover, String trackUrl, String title, String desc, String author, String status, Float score, String genre, String tags, java.util.Date updateTime, java.util.Date createTime) {
        this.id = id;
        this.comicId = comicId;
        this.cover = cover;
        this.trackUrl = trackUrl;
        this.title = title;
        this.desc = desc;
        this.author = author;
        this.status = status;
        this.score = score;
        this.genre = genre;
        this.tags = tags;
        this.updateTime = updateTime;
        this.createTime = createTime;
    }

    public String getAuthor() {
        return author;
    }

    public Integer getComicId() {
        return comicId;
    }

    public String getCover() {
        return cover;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getGenre() {
        return genre;
    }

    public Long getId() {
        return id;
    }

    /**
     * score is a Float, so null is distinct from 0.
     */
    public Float getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    /**
     * Dates are stored and returned by reference with no copy, so changing a Date that was passed
     * in or read out also changes this entity.
     */
    public java.util.Date getUpdateTime() {
        return updateTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setComicId(Integer comicId) {
        this.comicId = comicId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public void setUpdateTime(java.util.Date updateTime) {
        this.updateTime = updateTime;
    }
}

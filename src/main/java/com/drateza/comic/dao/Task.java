/*
 * Holds one chapter download job: the comic, source and chapter it is for, a path string, the
 * title, page progress against a maximum, a state code, a creation date and a URL string. progress
 * and max are primitive ints and so are never null, unlike the other fields, which matches their
 * NOT NULL columns in TaskDao. isFinish derives completion from these two counters, and
 * getShortTitle derives a display title from the stored title.
 */
package com.drateza.comic.dao;

import android.text.TextUtils;

import com.drateza.comic.util.AppUtils;

/**
 * One chapter download (table TASK). State: 0 finished, 1 paused, 2 parsing, 3 downloading, 4 waiting, 5 error.
 */
public class Task {

    private Long id;
    private Integer comicId;
    private Integer sourceId;
    private String sourceName;
    private Integer index;
    private String path;
    private String title;
    private int progress;
    private int max;
    /**
     * state is nullable and stored as a plain number, with the codes listed in the class comment.
     */
    private Integer state;
    private java.util.Date createTime;
    private String trackUrl;

    public Task() {
    }

    public Task(Long id, Integer comicId, Integer sourceId, String sourceName, Integer index, String path, String title, int progress, int max, Integer state, java.util.Date createTime, String trackUrl) {
        this.id = id;
        this.comicId = comicId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.index = index;
        this.path = path;
        this.title = title;
        this.progress = progress;
        this.max = max;
        this.state = state;
        this.createTime = createTime;
        this.trackUrl = trackUrl;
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

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    /**
     * Finished when every page of the chapter has been fetched.
     */
    public boolean isFinish() {
        // A max of 0 means no page count is known yet, so the guard keeps a fresh task at 0 of 0
        // from counting as finished. 12 of 12 is finished, and 11 of 12 is not.
        return max != 0 && progress == max;
    }

    /**
     * The chapter title with the comic's name stripped from its front.
     */
    public String getShortTitle(String comicName) {
        // The title goes through AppUtils.getSuffixFromMismatch twice, first against comicName and
        // then against "_", and each step works on the previous result.
        String shortTitle = AppUtils.getSuffixFromMismatch(comicName, title);
        shortTitle = AppUtils.getSuffixFromMismatch("_", shortTitle);
        // If those steps leave null or an empty string, the full title is returned unchanged.
        return TextUtils.isEmpty(shortTitle) ? title : shortTitle;
    }
}

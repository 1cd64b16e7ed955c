/*
 * Holds one reading-position record: the comic and source it belongs to, the chapter index and
 * page, the chapter title, and three timestamps. Each field is a nullable wrapper, so a missing
 * value maps to a SQL NULL. SourceHistoryDao fills it from a cursor row through the full
 * constructor and writes its fields back through the getters. The id is null until the first
 * insert sets it.
 */
package com.drateza.comic.dao;

/**
 * The last chapter and page read of one comic from one source (table SOURCE_HISTORY).
 */
public class SourceHistory {

    private Long id;
    private Integer comicId;
    private Integer sourceId;
    private String sourceName;
    /**
     * index and page are plain Integers with no range check here, so any bounds come from the code
     * that sets them.
     */
    private Integer index;
    private Integer page;
    private String title;
    /**
     * The three times are raw Long values, unlike the Date in Task. SourceHistoryDao writes and
     * reads them unchanged as SQLite INTEGERs, so no unit is fixed here.
     */
    private Long comicUpdateTime;
    private Long updateTime;
    private Long createTime;

    public SourceHistory() {
    }

    public SourceHistory(Long id, Integer comicId, Integer sourceId, String sourceName, Integer index, Integer page, String title, Long comicUpdateTime, Long updateTime, Long createTime) {
        this.id = id;
        this.comicId = comicId;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.index = index;
        this.page = page;
        this.title = title;
        this.comicUpdateTime = comicUpdateTime;
        this.updateTime = updateTime;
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

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}

package com.drateza.comic.model;

/**
 * One page image of the reader. The first url is the one to show; once a url has loaded it is the
 * only one kept.
 */
public class ImageUrl {
    private static int count = 0;

    private int id;
    private int num;
    private String[] urls;
    private boolean lazy;
    private boolean loading;
    private int chapterIndex;
    /* decoded pixel count, 0 until known */
    private long size;

    /**
     * @param num page number in its chapter, from 1
     * @param lazy the url is not known yet and is asked for when the page comes into view
     * @param chapterIndex index of the chapter the page belongs to
     */
    public ImageUrl(int num, String url, boolean lazy, int chapterIndex) {
        this.id = ++count;
        this.num = num;
        this.urls = new String[]{url};
        this.lazy = lazy;
        this.chapterIndex = chapterIndex;
    }

    /**
     * Unique among the pages made in this process.
     */
    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String[] getUrl() {
        return urls;
    }

    public void setUrl(String url) {
        this.urls = new String[]{url};
    }

    public boolean isLazy() {
        return lazy;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public long getSize() {
        return size;
    }
}

/*
 * One page of a paged comic list from JSON, with paging counters and ads alongside the comic
 * entries.
 */
package com.drateza.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 漫画列表页面
 */
public class ComicPage {
    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("total_pages")
    public int totalPage;
    @SerializedName("total_count")
    public int totalCount;
    public List<Comic> entries;
    public List<Ad> ads;
}

/*
 * One page of a paged shop listing from JSON, with paging counters and ads as its entries.
 */
package com.drateza.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopPage {
    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("total_pages")
    public int totalPage;
    @SerializedName("total_count")
    public int totalCount;
    public List<Ad> entries;
}

package com.ralmevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of wallpapers, paged like the comic lists.
 */
public class WallpaperPage {
    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("total_pages")
    public int totalPage;
    public List<Wallpaper> entries;
}

/*
 * Feature page section from JSON that can carry comics, ads or wallpapers, along with a title,
 * subtitle, cover and action URL.
 */
package com.drateza.comic.model;

import com.google.gson.annotations.SerializedName;
import com.ralmevia.model.Wallpaper;

import java.util.List;

public class Subject {
    public String name;
    public String title;
    public int index;
    public List<Comic> comics;
    public String query;
    public List<Ad> ads;
    public String cover;
    @SerializedName(value = "action_url")
    public String actionUrl;
    public List<Wallpaper> wallpapers;
    @SerializedName("subtitle")
    public String subTitle;
    public String callToAction;
}

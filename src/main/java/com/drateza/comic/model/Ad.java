/*
 * Ad entry parsed from JSON by Gson, with trackUrl mapped from track_url; its two cover getters
 * pick an image by falling back through the other cover and then the image list.
 */
package com.drateza.comic.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ad {

    public int sales;
    public double price;
    public String title;
    public String description;
    public String socialContent;
    public String icon;
    @SerializedName("track_url")
    public String trackUrl;
    public String hcover;
    public String vcover;
    public List<String> images;
    public String callToAction;

    /**
     * Falls back from hcover to vcover, then to the first image; a null or empty images list is
     * caught and logged, and the empty cover is returned.
     */
    public String hCover(){
        String cover = hcover;
        if (TextUtils.isEmpty(cover)){
            cover = vcover;
        }
        try {
            if (TextUtils.isEmpty(cover)){
                cover = images.get(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return cover;
    }

    /**
     * Same chain with vcover tried first, then hcover, then the first image.
     */
    public String vCover(){
        String cover = vcover;
        if (TextUtils.isEmpty(cover)){
            cover = hcover;
        }
        try {
            if (TextUtils.isEmpty(cover)){
                cover = images.get(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return cover;
    }
}

/*
 * Feature page content from JSON: subject lists, slideshow headers, languages and a promotion,
 * with store defaulting to empty and mode to normal.
 */
package com.drateza.comic.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class FeaturePage {
    public List<Subject> subjects;
    public String store = "";
    @SerializedName("ad_subjects")
    public List<Subject> adSubjects;
    @SerializedName("slideshows")
    public List<Subject> header;
    public boolean enableReward;
    public HashMap<String, String> languages;
    public String notification;
    public Promotion promotion;
    public String mode = "normal";

    /**
     * Only the exact mode string prepare counts as auditing; a null mode gives false.
     */
    public boolean isAuditing(){
        return "prepare".equals(mode);
    }
}

/*
 * Data for one recommended app: download URL and size, package name, and whether to open it
 * through Google Play.
 */
package com.drateza.comic.model;

public class Recommend {

    public int id;
    public String appName;
    public String description;
    public String iconUrl;
    public String downloadUrl;
    public float downloadSize;
    public boolean openWithGooglePlay;
    public String packageName;
    public String createdTime;
    public String updatedTime;
}

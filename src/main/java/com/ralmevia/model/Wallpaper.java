package com.ralmevia.model;

import java.io.Serializable;

/**
 * One wallpaper of a subject or a wallpaper page; Serializable so it can travel inside extras.
 */
public class Wallpaper implements Serializable {
    /**
     * Every field travels inside the KEY_WALLPAPER extra.
     */
    public String title;
    /* "video" or "pic" */
    public String type;
    /* the video or picture */
    public String url;
    public String cover;
    public int hot;
    /* 0 is free, anything else is vip */
    public int price;
}

/*
 * Comic metadata mapped from JSON by Gson, with several fields renamed from snake_case keys. It
 * holds its chapter list and its mirror comics, and positionOfIndex maps a chapter index to its
 * position in that list.
 */
package com.drateza.comic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comic implements Serializable {

    public int hot;
    @SerializedName("chapters_count")
    public int chaptersCount;
    @SerializedName("id")
    public int comicId;
    @SerializedName("track_url")
    public String trackUrl;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("category")
    public String genre;
    public List<Comic> mirrors;
    @SerializedName(value = "long_updated_date")
    public long updateAt;
    public long pkId;
    public String area;
    public String status;
    public String name;
    public String cover;
    public String description;
    public String source;
    public String author;
    public float ratings;
    public long publishAt;

    @SerializedName("tag_list")
    public String[] tags;
    public ArrayList<Chapter> chapters;

    /**
     * Both referrer helpers ignore the URL and return the same fixed referrer.
     */
    public static String referrerFromUrl(String url){
        return defaultReferrer(url);
    }

    public static String defaultReferrer(String url) {
        return "https://www.google.com/";
    }

    /**
     * 返回index对应的position
     */
    public int positionOfIndex(int index){
        // Linear search for the first chapter whose index matches; when none matches, position
        // stays 0. For example, with chapter indexes 3, 4, 5, asking for 4 gives 1, and asking for
        // 9 gives 0.
        int position = 0;
        for (int i = 0; i< chapters.size(); i++){
            if (index == chapters.get(i).index){
                position = i;
                break;
            }
        }
        return position;

    }
}

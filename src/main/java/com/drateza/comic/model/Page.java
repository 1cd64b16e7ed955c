/*
 * Single image of a chapter, with url mapped from the track_url JSON key; it can be parceled,
 * which Chapter relies on when writing its pages list.
 */
package com.drateza.comic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 漫画章节中的单张图片
 */
public class Page implements Parcelable, Serializable {
    public int id;
    public int index;
    @SerializedName("track_url")
    public String url;

    public Page() {
    }

    public Page(String url) {
        this.url = url;
    }

    /**
     * Reads id, index and url in exactly the order writeToParcel writes them; changing one side
     * alone corrupts every Chapter parcel that contains pages.
     */
    protected Page(Parcel in) {
        id = in.readInt();
        index = in.readInt();
        url = in.readString();
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(index);
        dest.writeString(url);
    }
}

/*
 * Chapter of a comic, filled from JSON by Gson or passed between Android components as a Parcel.
 * The Parcel constructor must read fields in the same order writeToParcel writes them.
 * getShortName derives a display label from the chapter name and the comic name.
 */
package com.drateza.comic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateza.comic.util.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Parcelable, Serializable {

    @SerializedName("comic_id")
    public int comicId;
    /*章节名称*/
    public String name;
    /*访问章节的链接*/
    @SerializedName("track_url")
    public String trackUrl;
    /*章节序号*/
    public int index;
    /*章节的所有图片*/
    public List<Page> pages;
    /*是否是下载的章节*/
    public boolean isDownload;
    /*是否已完成(下载完成)*/
    public boolean isComplete;

    /**
     * The ad is neither written to nor read from the Parcel, so it is null after unparceling.
     */
    public Ad ad;

    public Chapter() {
    }

    protected Chapter(Parcel in) {
        comicId = in.readInt();
        name = in.readString();
        trackUrl = in.readString();
        index = in.readInt();
        pages = in.createTypedArrayList(Page.CREATOR);
        // Booleans travel as single bytes; any nonzero byte reads as true.
        isDownload = in.readByte() != 0;
        isComplete = in.readByte() != 0;
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 根据名字的相似度从头到尾开始排除,返回名字的后缀
     */
    public String getShortName(String comicName) {
        // Runs the name through AppUtils.getSuffixFromMismatch twice, first against the comic
        // name, then against an underscore.
        String shortName = AppUtils.getSuffixFromMismatch(comicName, this.name);
        shortName = AppUtils.getSuffixFromMismatch("_", shortName);
        // If nothing remains, falls back to the full name, and if that is empty too, to a label
        // built from index; for example, index 5 gives 第5集.
        if (TextUtils.isEmpty(shortName)) {
            shortName = getFullName();
            if (TextUtils.isEmpty(shortName)) {
                shortName = "第" + index + "集";
            }
        }

        return shortName;
    }


    /**
     * 获取完整的名字
     */
    public String getFullName(){
        return name;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the Parcel layout; each page is written through Page's own
        // writeToParcel.
        dest.writeInt(comicId);
        dest.writeString(name);
        dest.writeString(trackUrl);
        dest.writeInt(index);
        dest.writeTypedList(pages);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
    }
}

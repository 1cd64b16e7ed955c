/*
 * Search list row that pairs an item type with untyped content, so a multi-type adapter can choose
 * a layout from getItemType.
 */
package com.drateza.comic.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 用于搜索列表的实体
 */
public class SearchItem implements MultiItemEntity {

    /**
     * The two item type values; callers must cast getContent to match the type.
     */
    public static final int FACEBOOK_NATIVE_AD = 0;
    public static final int YOUTUBE_RESULT = 1;

    private int itemType;
    private Object content;

    public SearchItem(int itemType, Object content) {
        this.itemType = itemType;
        this.content = content;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Object getContent() {
        return content;
    }
}

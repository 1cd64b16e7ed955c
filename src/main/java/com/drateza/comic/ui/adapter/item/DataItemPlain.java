package com.drateza.comic.ui.adapter.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Multi-type list row with an int type and an untyped payload; both are fixed at construction and
 * have no setters.
 */
public class DataItemPlain implements MultiItemEntity {
    private Object data;
    private int   itemType;

    public DataItemPlain(int type, Object data) {
        this.itemType = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override public int getItemType() {
        return itemType;
    }
}

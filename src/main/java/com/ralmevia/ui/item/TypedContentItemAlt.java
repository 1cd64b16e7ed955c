/*
 * Same shape as TypedContentItem: a view type and an untyped payload fixed at construction, for
 * multi-type list adapters.
 */
package com.ralmevia.ui.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TypedContentItemAlt implements MultiItemEntity {
    private int type;
    private Object data;

    public TypedContentItemAlt(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type;
    }
}

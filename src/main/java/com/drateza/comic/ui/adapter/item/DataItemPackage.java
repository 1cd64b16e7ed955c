package com.drateza.comic.ui.adapter.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Adapter row holding a type code and untyped payload; the fields are package-private, so classes
 * in this package can read them directly.
 */
public class DataItemPackage implements MultiItemEntity {
	Object data;
	int itemType;

	public DataItemPackage(int type, Object data) {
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

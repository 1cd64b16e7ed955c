/*
 * Multi-type list row that adds a subType next to the type and payload, plus two nested state
 * holders for rows. ToggleItem is a labelled checked flag that toggle can only turn on and uncheck
 * turns off. CycleItem is a labelled state that toggle flips between 1 and 2 and reset sets back
 * to 0.
 */
package com.drateza.comic.ui.adapter.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class IndexedDataItem implements MultiItemEntity {
    private Object data;
    private int itemType;
    private int subType;

    public IndexedDataItem(int type, int subType, Object data) {
        this.itemType = type;
        this.data = data;
        this.subType = subType;
    }

    /**
     * Without an explicit subType the row stores -1, so callers can tell it apart from rows that
     * set one.
     */
    public IndexedDataItem(int type, Object data) {
        this(type, -1, data);
    }

    public int getSubType() {
        return subType;
    }

    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * label and checked are public and mutable, so callers can change them without going through
     * toggle or uncheck.
     */
    public final static class ToggleItem {
        public String  label;
        public boolean checked;
        private int id;

        public ToggleItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public ToggleItem(int id, String label, boolean checked) {
            this.id = id;
            this.label = label;
            this.checked = checked;
        }

        // Only ever checks the item; an already checked item stays checked.
        public void toggle() {
            if (checked) {
                return;
            }
            checked = !checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void uncheck(){
            this.checked = false;
        }

        public int getId() {
            return id;
        }
    }

    public final static class CycleItem {
        private int state;
        private final int id;
        public final String label;

        public CycleItem(int state, int id, String label) {
            this.state = state;
            this.id = id;
            this.label = label;
        }

        /**
         * Any state other than 1 moves to 1. For example, starting from 0 the sequence is 0 → 1 →
         * 2 → 1, and after reset the next toggle gives 1 again.
         */
        public void toggle() {
            if (state == 1) {
                state = 2;
            } else {
                state = 1;
            }
        }

        public int getState() {
            return state;
        }

        public int getId() {
            return id;
        }

        public void reset() {
            state = 0;
        }
    }
}

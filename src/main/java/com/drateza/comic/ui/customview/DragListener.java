/*
 * Callback that receives the coordinates of a drag's start, of each movement and of its end.
 */
package com.drateza.comic.ui.customview;

public interface DragListener {
    void onDragStart(float x, float y);

    void onDrag(float x, float y);

    void onDragEnd(float x, float y);
}

package com.drateza.comic.ui.customview;

/**
 * Receives the start, progress and end of a drag, each with x and y values.
 */
public interface DragListener {
    void onDragStart(float dx, float dy);

    void onDrag(float dx, float dy);

    void onDragEnd(float dx, float dy);
}

package com.drateza.comic.ui.customview.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drateza.comic.ui.customview.DragListener;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A reader page. It tells its tap listener where a touch starts, moves and ends (screen
 * coordinates), so the reader can tell taps from drags; the list around it does the scrolling.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    /* 0 vertical, 1 horizontal */
    private int scrollMode;
    private int imageId;
    private DragListener tapListener;

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setTapListener(DragListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * The final image of the page with this id is shown.
     */
    public void update(int imageId) {
        // Stores the id and asks for a redraw.
        this.imageId = imageId;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawee sees the event first. Returning true for every event keeps the MOVE and UP of
        // the gesture coming to this view.
        super.onTouchEvent(event);
        if (tapListener != null) {
            // The masked action drops the pointer index. CANCEL and extra-pointer events are not
            // forwarded, so a cancelled touch never calls onDragEnd.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen positions, so the listener can compare them with
                    // screen areas whatever the view's place in the list.
                    tapListener.onDragStart(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    tapListener.onDrag(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    tapListener.onDragEnd(event.getRawX(), event.getRawY());
                    break;
            }
        }
        return true;
    }
}

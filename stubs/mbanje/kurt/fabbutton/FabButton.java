// Stands in for FabButton (mbanje.kurt.fabbutton), which no registry serves: a round button that
// draws its icon on a filled circle in the theme's accent colour with a progress ring round the
// edge. setProgress takes 0..100; at 100 the ring is full and the end icon replaces the icon.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class FabButton extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private Drawable icon;
    private Drawable endIcon;
    private float progress;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY;
        circlePaint.setColor(color);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    /** Sets the icon shown while in progress and the one shown once progress reaches 100. */
    public void setIcon(int iconRes, int endIconRes) {
        icon = ContextCompat.getDrawable(getContext(), iconRes);
        endIcon = ContextCompat.getDrawable(getContext(), endIconRes);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, size / 2 - stroke, circlePaint);
        ringBounds.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2,
                cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
        canvas.drawArc(ringBounds, -90, 360 * progress / 100, false, ringPaint);
        Drawable shown = progress >= 100 && endIcon != null ? endIcon : icon;
        if (shown != null) {
            int half = (int) (size / 4);
            shown.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            shown.draw(canvas);
        }
    }
}

/*
 * Draws a one-color speech bubble sized in density units. The draw method fills a rounded box over
 * the bounds minus an 8dp strip at the bottom, then a triangle pointer in that strip. getPadding
 * reserves the same room so content stays inside the box.
 */
package bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A speech-bubble background: a rounded box with a pointer at the bottom middle, in one color. */
public final class BubbleBackground extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BubbleBackground(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // The bubble starts opaque white until setColor is called.
        paint.setColor(0xFFFFFFFF);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // With density 2 the pointer is 16px: the box ends 16px above the bottom, and the triangle
        // spans from centerX-16 to centerX+16 with its tip on the bottom edge.
        float pointer = 8 * density;
        float bottom = b.bottom - pointer;
        canvas.drawRoundRect(new RectF(b.left, b.top, b.right, bottom), 4 * density, 4 * density, paint);
        Path tip = new Path();
        tip.moveTo(b.centerX() - pointer, bottom);
        tip.lineTo(b.centerX(), b.bottom);
        tip.lineTo(b.centerX() + pointer, bottom);
        tip.close();
        canvas.drawPath(tip, paint);
    }

    /** Room for the content: a small margin, and the pointer below. */
    @Override
    public boolean getPadding(Rect padding) {
        int margin = Math.round(4 * density);
        // The extra bottom padding matches the 8dp pointer height used in draw, so the two must
        // change together. With density 2 this gives 8px on three sides and 24px at the bottom.
        padding.set(margin, margin, margin, margin + Math.round(8 * density));
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // It reports translucent because the area beside the pointer is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws each child in turn, rotating the canvas about the bounds centre by an equal share of 360
 * degrees per index, and sizes all children alike whenever the bounds change.
 */
package com.github.ybq.android.spinkit.b;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class a_2 extends g {

    @Override
    public void a(Canvas canvas) {
        for (int i = 0; i < c(); i++) {
            f sprite = h(i);
            int sc = canvas.save();
            canvas.rotate(i * 360 / c(), getBounds().centerX(), getBounds().centerY());
            sprite.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect b = b(bounds);
        // Width times π divided by 3.6 and by c() gives the child radius, truncated to int: a
        // width of 360 with c() at 10 gives 31.4, so 31.
        int childCircleRadius = (int) (b.width() * Math.PI / 3.6f / c());
        int left = b.centerX() - childCircleRadius;
        int right = b.centerX() + childCircleRadius;
        for (int i = 0; i < c(); i++) {
            h(i).a(left, b.top, right, b.top + childCircleRadius * 2);
        }
    }
}

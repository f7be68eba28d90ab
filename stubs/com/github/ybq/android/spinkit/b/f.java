package com.github.ybq.android.spinkit.b;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for SpinKit's sprite base class com.github.ybq.android.spinkit.sprite.Sprite (not served), under the
 * obfuscated name that the first-commit file b/a_2.java (SpinKit's CircleLayoutContainer) uses: b.f, with
 * a(l, t, r, b) = setDrawBounds and b(Rect) = clipSquare. A drawable that draws itself within its bounds.
 */
public abstract class f extends Drawable {

    private int alpha = 255;

    /** setDrawBounds: the part of the canvas this sprite draws in. */
    public void a(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /** clipSquare: the largest square centred in rect. */
    public Rect b(Rect rect) {
        int size = Math.min(rect.width(), rect.height());
        int cx = rect.centerX();
        int cy = rect.centerY();
        int r = size / 2;
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

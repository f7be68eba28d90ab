package com.github.ybq.android.spinkit.b;

import android.graphics.Canvas;

/**
 * Stand-in for SpinKit's com.github.ybq.android.spinkit.sprite.SpriteContainer (not served), under the obfuscated
 * name that the first-commit file b/a_2.java (SpinKit's CircleLayoutContainer) extends: b.g, with c() = getChildCount,
 * h(i) = getChildAt, a(Canvas) = drawChild, i() = onCreateChild. A sprite made of child sprites; drawing it draws the
 * children (drawChild).
 */
public abstract class g extends f {

    private f[] children;

    /** onCreateChild: the child sprites. */
    public abstract f[] i();

    /** drawChild: draws the children on the canvas. */
    public abstract void a(Canvas canvas);

    /** getChildCount. */
    public int c() {
        return children().length;
    }

    /** getChildAt. */
    public f h(int index) {
        return children()[index];
    }

    private f[] children() {
        if (children == null) {
            f[] made = i();
            children = made == null ? new f[0] : made;
        }
        return children;
    }

    @Override
    public void draw(Canvas canvas) {
        a(canvas);
    }
}

/*
 * Back ease-out evaluator: moves from start to end, overshooting past end before settling exactly
 * on it.
 */
package com.lanrivex.qingyi.widget.evaluator;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScaleEvaluator implements TypeEvaluator<Float>  {
private final float overshoot = 1.70158f;
    float mDuration;
    public ScaleEvaluator() {
        mDuration = 0;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {

        float change = endValue - startValue;
        float timeInMS = fraction * mDuration;

        float unitValue = (float) calculate(timeInMS, startValue, change, mDuration);

        return unitValue;
    }

    /**
     * t/d turns time back into progress, so setDuration must first give a nonzero value since
     * mDuration starts at 0; at fraction 0.5, t becomes -0.5 and the factor is about 1.0877,
     * placing the value 8.77% past end.
     */
    public Float calculate(float t, float b, float c, float d) {
        t /= d;
        t--;
        return c *(t * t * ((overshoot + 1) * t + overshoot) + 1) + b;
    }
}

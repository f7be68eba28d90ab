/*
 * Ignores its start and end values and returns a scale factor rising linearly from 1 to max at the
 * halfway point, then back to 1; with max 1.5, fraction 0.25 gives 1.25.
 */
package com.lanrivex.qingyi.widget.evaluator;

import android.animation.TypeEvaluator;

public class BigEvaluator implements TypeEvaluator{
    private float max = 1.5f;

    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        if(0 <= fraction && fraction <= 0.5){
            return (max*2 - 2) * fraction + 1;
        }else{
            return (2 - 2*max) * fraction + 2*max - 1;
        }
    }
}

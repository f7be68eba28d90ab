/*
 * Ignores start and end, returning an oscillation around 1 whose amplitude shrinks from 0.5 to 0,
 * so it starts and ends at 1.
 */
package com.lanrivex.qingyi.widget.evaluator;

import android.animation.TypeEvaluator;

public class ShockEvaluator implements TypeEvaluator<Float> {

    public ShockEvaluator() {
    }

    @Override
    public Float evaluate(float t, Float b, Float c) {
        return (float) ((1 - t) / 2 * Math.sin(12.566f * t) + 1);
    }
}

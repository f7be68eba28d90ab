/*
 * Plays a fixed two-pulse vibration once through the system vibrator service.
 */
package com.lanrivex.qingyi.utils.other;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    public static void vibrate(Context context) {
        if (context == null) return;

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 100 ms, vibrates 400 ms, pauses 100 ms and vibrates 400 ms; a repeat index of -1
        // plays the pattern once.
        long[] pattern = {100, 400, 100, 400};
        if (vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
    }

    public static void stopVibrate(Context context) {
        if (context == null) return;
    }

}

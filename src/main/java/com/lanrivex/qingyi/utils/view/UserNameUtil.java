/*
 * Builds a spannable name for a TextView: the name, or empty text for null, followed by a space
 * and an image span for each badge whose flag equals 1, kol first and then cert. Badge bitmaps
 * come from BaseApp.mIsKol and BaseApp.mIsCert, and a null bitmap skips that badge. The other
 * public methods forward here, except the showBadges=false path, which sets the plain name.
 */
package com.lanrivex.qingyi.utils.view;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.widget.VerticalImageSpan;

/**
 * 用户名后面加上达人（kol）和认证（cert）标识
 */
public class UserNameUtil {

    public static void setUserName(TextView textView, String name, int isKol, int isCert) {
        SpannableStringBuilder builder = new SpannableStringBuilder(name == null ? "" : name);
        if (isKol == 1) {
            appendBadge(textView, builder, BaseApp.mIsKol);
        }
        if (isCert == 1) {
            appendBadge(textView, builder, BaseApp.mIsCert);
        }
        textView.setText(builder);
    }

    public static void setNameWithBadges(TextView textView, String name, int isKol, int isCert) {
        setUserName(textView, name, isKol, isCert);
    }

    /**
     * @param showBadges false 时只显示用户名
     */
    public static void setNameWithBadges(TextView textView, String name, int isKol, int isCert, boolean showBadges) {
        if (showBadges) {
            setUserName(textView, name, isKol, isCert);
        } else {
            textView.setText(name);
        }
    }

    public static void setUserNameView(TextView textView, String name, int isKol, int isCert) {
        setUserName(textView, name, isKol, isCert);
    }

    private static void appendBadge(TextView textView, SpannableStringBuilder builder, Bitmap badge) {
        if (badge == null) {
            return;
        }
        // The asterisk is a placeholder the image span draws over; for example, name "Li" with
        // both badges becomes "Li * *", with spans covering index 3 and index 5.
        builder.append(" ");
        int start = builder.length();
        builder.append("*");
        builder.setSpan(new VerticalImageSpan(textView.getContext(), badge), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

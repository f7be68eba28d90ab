/*
 * Turns bare web addresses in an HTML string into anchor tags, and shows text in a TextView with
 * its URL spans redrawn without underlines. linkifyUrls first gathers src attribute values, swaps
 * every other matched address for a numbered [[n]] placeholder, then replaces the placeholders
 * with the built anchors. setLinkedText renders through SummaryUtils and then rewrites the view's
 * URLSpans in place.
 */
package com.lanrivex.qingyi.utils;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkCheckUtil {

    // 网址匹配规则
    private static final String URL_REGEX = "((((https|http|ftp):\\/\\/)|(www\\.)|(m\\.)|(mt\\.))+([\\w]([\\w\\-\\.]*[\\.])(cn|aero|arpa|biz|com|coop|edu|gov|info|int|me|wang|jobs|jp|mil|museum|name|nato|net|org|pro|wiki|travel|ae|ar|asia|au|ca|cz|kr|mo|mv|my|kp|de|es|eu|fj|fi|fr|gl|hu|il|in|is|id|nl|no|nz|se|tr|uy|ru|pw|sg|th|tw|uk|us|vn|za)|(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))(\\/[\\w-.,@?^=%&;:/~+#!]*[\\w-@?^=%&~+#])?)";

    /**
     * 检测文本中是否有网址，如果有，将网址替换为a标签
     */
    public static String linkifyUrls(String html) {
        List<String> srcs = new ArrayList<>();
        Matcher m_src = Pattern.compile("(src=\"[^\"]*\")").matcher(html);
        while (m_src.find()) {
            String str = m_src.group();
            // Drops the five leading characters src=" and the closing quote, so src="a.png" yields
            // a.png.
            String con = str.substring(5, str.length() - 1);
            srcs.add(con);
        }
        String regex = "((((https|http|ftp):\\/\\/)|(www\\.)|(m\\.)|(mt\\.))+([\\w]([\\w\\-\\.]*[\\.])(cn|aero|arpa|biz|com|coop|edu|gov|info|int|me|wang|jobs|jp|mil|museum|name|nato|net|org|pro|wiki|travel|ae|ar|asia|au|ca|cz|kr|mo|mv|my|kp|de|es|eu|fj|fi|fr|gl|hu|il|in|is|id|nl|no|nz|se|tr|uy|ru|pw|sg|th|tw|uk|us|vn|za)|(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))(\\/[\\w-.,@?^=%&;:/~+#!]*[\\w-@?^=%&~+#])?)";
        Matcher m = Pattern.compile(regex).matcher(html);
        List<String> links = new ArrayList<>();

        while (m.find()) {

            String webUrl = m.group();

            boolean isquote = false;

            for (int i = 0; i < srcs.size(); i++) {
                // Only an exact match with a src value is skipped, which leaves that attribute's
                // address unlinked.
                if (TextUtils.equals(srcs.get(i), webUrl)) {
                    isquote = true;
                    break;
                }
            }
            if (!isquote) {
                String p = webUrl;
                Pattern mPattern = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher mm = mPattern.matcher(webUrl);
                // Removes characters in the CJK range from the match; the remainder is used as
                // both href and link text.
                String chinese = mm.replaceAll("");
                // end holds whatever is left of the match after removing that remainder, and is
                // appended after the anchor.
                String end = webUrl.replace(chinese, "");

                if (chinese.contains("https") || chinese.contains("http")) {
                    p = "<a href=" + chinese + ">" + chinese + "</a>" + " " + end;
                } else {
                    p = "<a href=http://" + chinese + ">" + chinese + "</a>" + " " + end;
                }
                links.add(p);

                // The placeholder number is the index of p in links; every occurrence of the
                // address is replaced.
                html = html.replace(webUrl, "[[" + (links.size() - 1) + "]]");
            }
        }

        // Second pass matches [[, any characters other than ], then ]].
        m = Pattern.compile("(\\[\\[[^\\]\\]]*\\]\\])").matcher(html);
        String reg = "";
        while (m.find()) {
            reg = m.group();

            try {
                // Parses the number between the brackets and looks it up in links; a non-number or
                // out-of-range index throws, is printed, and leaves that text as it is.
                html = html.replace(reg, links.get(Integer.valueOf(reg.substring(reg.indexOf("[[") + 2, reg.indexOf("]]")))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return html;
    }

    /**
     * 设置超链接不带下划线
     */
    public static void setLinkedText(String content, final TextView textView, boolean isSingleLine) {
        // The text must be set first, because replaceUrlSpans reads the spans back from the view.
        SummaryUtils.setSummaryText(content, textView, isSingleLine);
        replaceUrlSpans(textView);
    }

    /**
     * 设置超链接不带下划线
     */
    public static void setLinkedText(String content, final TextView textView) {
        // Renders as single-line.
        SummaryUtils.setSummaryText(content, textView, true);
        replaceUrlSpans(textView);
    }

    /**
     * url去掉下划线的实现
     */
    private static void replaceUrlSpans(TextView textView) {
        final CharSequence charSequence = textView.getText();
        // Works on a new Spannable copy so spans can be removed and re-added before it is set back
        // on the view.
        final Spannable spannable = new Spannable.Factory().newSpannable(charSequence);
        int end = spannable.length();
        URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);

        for (URLSpan span : spans) {
            final int start = spannable.getSpanStart(span);
            end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // The replacement keeps the URL and the same start and end, with flags 0.
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    @SuppressLint("ParcelCreator")
    private static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(final String url) {
            super(url);
        }

        @Override
        public void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the base draw state so the underline it sets is turned off.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(final View widget) {
            // Click handling is the plain URLSpan behaviour.
            super.onClick(widget);
        }

    }
}

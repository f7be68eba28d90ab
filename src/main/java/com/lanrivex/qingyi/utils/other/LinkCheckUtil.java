/*
 * Finds web addresses in text, wraps each in an HTML anchor, and shows text with its links drawn
 * without underlines. formatLinks builds the HTML string. setHtmlText parses such HTML into a
 * TextView, and like setLinkifiedText it then swaps every URLSpan for an underline-free subclass.
 * The URL pattern is a shared constant compiled anew on each formatLinks call.
 */
package com.lanrivex.qingyi.utils.other;

import android.annotation.SuppressLint;
import android.text.Html;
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
    private static final String URL_PATTERN = "((((https|http|ftp):\\/\\/)|(www\\.))+"
            + "([\\w]([\\w\\-\\.]*[\\.])("
            + "cn|aero|arpa|biz|com|coop|edu|gov|"
            + "info|int|me|wang||"
			+ "jobs|mil|museum|name|nato|net|org|pro|wiki|travel|" //普通域
            + "ae|ar|asia|au|ca|cz|kr|mo|mv|my|kp|de|es|eu|fj|fi|fr|gl|hu|il|in|is|id|nl|no|nz|se|tr|uy|ru|pw|sg|th|tw|uk|us|vn|za" //国家域名
            + ")|" +
            "(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]" +
            "|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))([\\w\\-\\.,@?^=%&amp;:/~\\+#!]*[\\w\\-\\@?^=%&amp;/~\\+#])?)" +
            "|((open.)?((iqingyi)|(qingyi))\\.com([\\w\\-\\.,@?^=%&amp;:/~\\+#!]*" +
            "[\\w\\-\\@?^=%&amp;/~\\+#])?)";

    /**
     * 检查文字中的链接，将其规范化并记录在list中，然后用记录的序号代替链接，防止正则错误。
     */
    public static String formatLinks(String originText) {
        if (TextUtils.isEmpty(originText)) {
            return originText;
        }

        String targetText = originText;

		/* 记录图片地址，跳过这些链接 */
        String pattern_imgs = "(src=\"[^\"]*\")";

        Pattern pattern_img = Pattern.compile(pattern_imgs);
        Matcher matcher_img = pattern_img.matcher(targetText);
        List<String> list_imgs = new ArrayList<String>();
        while (matcher_img.find()) {
            list_imgs.add(matcher_img.group().substring(5, matcher_img.group().length() - 1));
        }

		/* 检查原文中链接 */

        List<String> list_replaces = new ArrayList<>();

        final Pattern pattern = Pattern.compile(URL_PATTERN);
        final Matcher matcher_origin = pattern.matcher(targetText);
        StringBuffer sb_text = new StringBuffer();
        while (matcher_origin.find()) {
            final String link = matcher_origin.group();
            boolean isImg = false;
            // A match equal to a recorded image source gets no appendReplacement call, so the next
            // append copies it through unchanged.
            for (int i = 0; i < list_imgs.size(); i++) {
                if (TextUtils.equals(list_imgs.get(i), link)) {
                    isImg = true;
                    break;
                }
            }
            if (!isImg) {
                String modifiedLink = link;
                String pattern_Yanwen = "[\u4e00-\u9fa5]";

                // Characters in the CJK range are stripped from the match to form the href text.
                // link.replace then removes that href from the original match, and any remainder
                // is kept after the anchor.
                Pattern pattern_ch = Pattern.compile(pattern_Yanwen);

                Matcher matcher_ch = pattern_ch.matcher(modifiedLink);
                String aaaa = matcher_ch.replaceAll("");
                String bbbb = link.replace(aaaa, "");

                if (aaaa.contains("https") || aaaa.contains("http")) {
                    modifiedLink = "<a href=" + aaaa + ">" + aaaa + "</a> " + bbbb;
                } else {
                    modifiedLink = "<a href=http://" + aaaa + ">" + aaaa + "</a> " + bbbb;
                }

                list_replaces.add(modifiedLink);
                // The match is replaced with its index in list_replaces, so the first link becomes
                // [[0]] and the second [[1]].
                matcher_origin.appendReplacement(sb_text,
                        Matcher.quoteReplacement("[[" + (list_replaces.size() - 1) + "]]"));
            }
        }
        matcher_origin.appendTail(sb_text);
        targetText = sb_text.toString();

        String pattern_replace = "(\\[\\[[^\\]\\]]*\\]\\])";

        final Pattern pattern_original = Pattern.compile(pattern_replace);
        final Matcher matcher_original = pattern_original.matcher(targetText);
        // Each placeholder is swapped back for its stored anchor, and String.replace rewrites
        // every copy of it. Bracketed text already present in the input whose inside is not a
        // valid index throws; the exception is caught and that text stays unchanged.
        while (matcher_original.find()) {
            String replace = matcher_original.group();
            try {
                int replaceNumber = Integer.valueOf(
                        replace.substring(replace.indexOf("[[") + 2, replace.indexOf("]]")));
                targetText = targetText.replace(replace, list_replaces.get(replaceNumber));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetText;
    }

    public static void setLinkifiedText(String content, TextView textView) {
        // Null or empty content, or a null view, leaves the view's current text untouched.
        // Otherwise FaceTextHelper.showFaceText sets the text first, and then its URL spans are
        // rewritten.
        if (!TextUtils.isEmpty(content) && textView != null) {
            FaceTextHelper.showFaceText(content, textView);
            makeLinksNoUnderline(textView);
        }
    }

    public static void setLinkText(String content, TextView textView) {
        setLinkifiedText(content, textView);
    }

    public static void setHtmlText(String content, TextView textView) {
        if (!TextUtils.isEmpty(content) && textView != null) {
            // Html.fromHtml turns anchor tags, such as those built by formatLinks, into URLSpans,
            // which makeLinksNoUnderline then replaces.
            textView.setText(Html.fromHtml(content));
            makeLinksNoUnderline(textView);
        }
    }

    /**
     * 去掉TextView中链接的下划线
     */
    private static void makeLinksNoUnderline(TextView textView) {
        // Works on a copy of the current text. Each URLSpan is replaced over the same start and
        // end by an underline-free span for the same URL, and the copy is set back on the view.
        Spannable spannable = new Spannable.Factory().newSpannable(textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    /**
     * URLSpan is Parcelable, and the lint warning about a missing CREATOR is suppressed because
     * this subclass declares none.
     */
    @SuppressLint("ParcelCreator")
    private static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies URLSpan's link styling first; the underline is turned off afterwards
            // so that call cannot turn it back on.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
        }
    }

}

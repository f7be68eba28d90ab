/*
 * Splits post HTML into an ordered list of PostContent items, each holding the text before an
 * image plus that image's src, followed by a final text-only item for any trailing text. Each pass
 * picks the first src attribute that does not point at the emotion image path, finds the img tag
 * containing it, and continues on the text after that tag. The image srcs are also collected in
 * order and returned separately, while the items are appended to the caller's list.
 */
package com.lanrivex.qingyi.utils.date;

import android.text.TextUtils;

import com.lanrivex.qingyi.bean.post.PostContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses rich post content (text + embedded images) into {@link PostContent} items.
 */
public class PostContentParser {

    /** Extract text and images from rich-text HTML and append to the content list. */
    public static List<String> extractImages(List<PostContent> contents, String text) {
        List<String> strings = new ArrayList<String>();
        while (text.contains("<img") && text.contains(">")) {
            PostContent content = new PostContent();
            String src = "";
            Pattern p = Pattern.compile("(src=\"[^\"]*\")");
            Matcher m = p.matcher(text);
            while (m.find()) {
                if (!m.group().contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    // Strips the leading `src="` (5 chars) and the closing quote; e.g.
                    // `src="a.jpg"` gives a.jpg.
                    src = m.group().substring(5, m.group().length() - 1);
                    break;
                }
            }
            if (!TextUtils.isEmpty(src)) {
                content.setImage(src);
                strings.add(src);
            } else {
                // When only emotion images remain, the whole remaining text becomes one text item,
                // and clearing text ends the loop.
                content.setText(text);
                contents.add(content);
                text = "";
                continue;
            }
            Pattern p2 = Pattern.compile("(<img[^>]*>)");
            Matcher m2 = p2.matcher(text);
            String imgUrl = "";
            while (m2.find()) {
                if (m2.group().contains(src)) {
                    imgUrl = m2.group();
                    break;
                }
            }
            // The text before the image is stored in the same content as the image.
            String textBefore = text.substring(0, text.indexOf(imgUrl));
            if (!TextUtils.isEmpty(textBefore)) {
                content.setText(textBefore);
            }
            String textAfter = text.substring(text.indexOf(imgUrl) + imgUrl.length(), text.length());
            // If no img tag contained the src, imgUrl stays empty, textAfter equals text, and the
            // loop stops without adding this item, although its src is already in the returned
            // list.
            if (TextUtils.equals(textAfter, text)) {
                break;
            } else {
                text = textAfter;
            }
            contents.add(content);
        }
        // Text left after the last image, or the whole input when no image matched, becomes a
        // final text-only item.
        if (!TextUtils.isEmpty(text)) {
            PostContent content = new PostContent();
            content.setText(text);
            contents.add(content);
        }
        return strings;
    }
}

/*
 * Turns editor HTML into EditText content by appending to whatever text the field already holds.
 * Each loop pass finds the earlier of a built-in emoticon path and the first non-emoticon src URL.
 * Text before that tag is HTML-decoded and appended, and then the tag is handled. An emoticon
 * becomes a local bitmap span laid over its canonical tag text. An external image is appended as
 * placeholder tag text, which ImageLoader later swaps for a scaled bitmap span. Whatever follows
 * the last tag is appended as plain text.
 */
package com.lanrivex.qingyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.widget.VerticalImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeToFaceAndImg {

    /**
     * Returns a new instance on every call; the class holds no state.
     */
    public static ChangeToFaceAndImg getInstances() {
        return new ChangeToFaceAndImg();
    }

    public void changeFaceAndImage(final String reference, final EditText editText, final Context context) {
        String content = reference;
        // The loop ends when "img" no longer appears anywhere, or through the break when neither
        // kind of image is found.
        while (content.contains("img")) {
            // Position of the first emoticon path, or -1 when there is none.
            int qingyiIndex = content.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi");
            // 匹配src链接中间的内容
            Pattern srcPattern = Pattern.compile("(src=\"[^\"]*\")");
            Matcher srcMatcher = srcPattern.matcher(content);
            String imgUrl = "";
            if (srcMatcher.find()) {
                if (!srcMatcher.group().contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    imgUrl = srcMatcher.group().substring(5, srcMatcher.group().length() - 1);
                }
            }
            // imgIndex marks where the URL itself appears, not where its tag starts.
            int imgIndex = -1;
            if (!imgUrl.equals("")) {
                imgIndex = content.indexOf(imgUrl);
            }
            // Emoticon branch, taken when the emoticon comes before the external image or when
            // there is no external image.
            if ((imgIndex < 0 && qingyiIndex >= 0) || (qingyiIndex >= 0 && imgIndex >= 0 && qingyiIndex < imgIndex)) {
                // Adding 8 skips "/qingyi/", and the id ends one character before "png", which
                // drops the dot; ".../qingyi/12.png" gives "12".
                int idStart = content.indexOf("/qingyi/", qingyiIndex) + 8;
                String imgId = content.substring(idStart, content.indexOf("png", idStart) - 1);
                int faceId = Integer.valueOf(imgId);
                // The drawable is chosen by offset from emotion_data00, so face 1 maps to
                // emotion_data00 itself and face 3 maps to two ids after it.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.emotion_data00 + faceId - 1);
                VerticalImageSpan span = new VerticalImageSpan(context, bitmap);
                // The span covers this tag string, so the field's plain text still reads as the
                // emoticon's HTML tag.
                String faceName = "<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi/" + imgId + ".png\">";
                SpannableString spannableString = new SpannableString(faceName);
                spannableString.setSpan(span, 0, faceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Editable editable = editText.getText();

                // The first <img> tag in content is the one that gets replaced and skipped.
                Pattern pattern = Pattern.compile("(<img[^>]*>)");
                Matcher matcher = pattern.matcher(content);
                String str = "";
                if (matcher.find()) {
                    str = matcher.group();
                }
                // Text before the tag is decoded from HTML and its "\n\n" pairs are removed before
                // it is appended.
                editable.insert(editable.length(), (Html.fromHtml(content.substring(0, content.indexOf(str))).toString()).replace("\n\n", ""));
                editable.insert(editable.length(), spannableString);
                editText.setText(editable);
                // Moves past the consumed tag so the next pass starts after it.
                content = content.substring(content.indexOf(str) + str.length(), content.length());
                continue;
            }
            if ((qingyiIndex < 0 && imgIndex >= 0) || (imgIndex >= 0 && qingyiIndex >= 0 && imgIndex < qingyiIndex)) {
                // Placeholder text that the load callback searches for later; it must match the
                // callback's imageName exactly.
                final String imageName = "<img alt=\"\" src=\"" + imgUrl + "\" title=\"\"/>";
                Editable edit = editText.getText();
                edit.insert(edit.length(), (Html.fromHtml(content.substring(0, content.indexOf("<img"))).toString()).replace("\n\n", ""));
                edit.insert(edit.length(), "\n" + imageName + "\n");
                editText.setText(edit);
                // Loading is asynchronous and the loop keeps going, so later text is already
                // appended when the callback runs, which is why it searches the whole field.
                ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // Each factor is capped at 1, so images only ever shrink, and the smaller
                        // factor fits both screen dimensions. A 2160×1000 bitmap on a 1080×1920
                        // screen gives scalew 0.5 and scaleh 1, so the image is scaled by 0.5 to
                        // 1080×500.
                        float scalew = (float) (com.lanrivex.qingyi.BaseApp.screenWidth) / w;
                        if (scalew > 1) {
                            scalew = 1;
                        }
                        float scaleh = (float) (com.lanrivex.qingyi.BaseApp.screenHeight) / h;
                        if (scaleh > 1) {
                            scaleh = 1;
                        }
                        Matrix matrix = new Matrix();
                        float scale = Math.min(scalew, scaleh);
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                        String imageName = "<img alt=\"\" src=\"" + imgUrl + "\" title=\"\"/>";
                        Editable edit = editText.getText();
                        String text = edit.toString();
                        int start = text.indexOf(imageName);
                        // If the placeholder is no longer in the field, nothing is replaced.
                        if (start < 0) {
                            return;
                        }
                        // Every copy of the placeholder is replaced. Offsets found in the text
                        // snapshot stay valid because each replacement has the same length as the
                        // placeholder.
                        while (start >= 0) {
                            int end = start + imageName.length();
                            VerticalImageSpan verticalSpan = new VerticalImageSpan(context, bitmap);
                            SpannableString spannableString = new SpannableString(
                                    imageName);
                            spannableString.setSpan(verticalSpan, 0, imageName.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            edit.replace(start, end, spannableString);
                            start = text.indexOf(imageName, end);
                        }
                        editText.setText(edit);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Skips from the first src=" through the end of its tag, which is the external
                // image's tag handled above.
                Pattern pattern = Pattern.compile("(src=\"[^>]*>)");
                Matcher matcher = pattern.matcher(content);
                String str = "";
                if (matcher.find()) {
                    str = matcher.group();
                }
                content = content.substring(content.indexOf(str) + str.length(), content.length());
                continue;
            }
            // no image tag left to convert, the rest is plain text
            break;
        }
        // Appends the text left after the last handled tag, or the whole input when it has no
        // image tags.
        Editable edit = editText.getText();
        edit.insert(edit.length(), (Html.fromHtml(content).toString()).replace("\n\n", ""));
        editText.setText(edit);
    }
}

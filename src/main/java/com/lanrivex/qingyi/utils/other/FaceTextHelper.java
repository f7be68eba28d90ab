/*
 * Converts between the server's rich-text HTML and what Android text widgets show, with a focus on
 * numbered face images whose img tags point under the qingyi emotion path. For display,
 * showFaceText normalises the HTML, turns face tags into two-digit [[nn]] codes, and renders it;
 * applyFaceSpans then swaps each code for an image span. For editing, insertFace and
 * setHtmlWithFaces put the full img tag into the EditText with an image span over it, so the text
 * stays HTML while the face is drawn. Every face bitmap comes from createFaceSpan, which takes a
 * zero-based index while the tags carry one-based numbers. buildSummary and the two strip helpers
 * produce shortened or image-free text.
 */
package com.lanrivex.qingyi.utils.other;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.VerticalImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于表情处理的工具类
 */
public class FaceTextHelper {

    /**
     * 表情替换
     *
     * @param content
     *            原文中表情用(以<img制定格式,如$<img $)来替代
     */
    public static void showFaceText(String content, TextView tvContent) {
        if (TextUtils.isEmpty(content) || tvContent == null) {
            return;
        }
        // Paragraph boundaries become line breaks and the remaining p tags are dropped, so breaks
        // are the only vertical spacing left to tidy.
        content = content.replace("</p><p>", "<br />");
        content = content.replace("<br/>", "<br />");
        content = content.replace("<p>", "");
        content = content.replace("</p>", "");
        // Faces must become [[nn]] plain text before Html.fromHtml, because that text survives the
        // conversion and applyFaceSpans finds it afterwards.
        content = toFaceCodes(content);
        while (content.contains("<br /><br /><br />")) {
            content = content.replace("<br /><br /><br />", "<br /><br />");
        }
        while (content.startsWith("<br /><br />")) {
            content = content.replaceFirst("<br /><br />", "<br />");
        }
        // Each pass cuts one trailing "<br />" (6 characters), so the text ends with at most one
        // break.
        while (content.endsWith("<br /><br />")) {
            content = content.substring(0, content.length() - 6);
        }
        content = replaceEmojiSpans(content);
        Spanned span = Html.fromHtml(content);
        tvContent.setText(span);
        applyFaceSpans(tvContent);
    }

    /**
     * The two characters after the emotion path and its following separator are the face number,
     * so ".../qingyi/05.png" becomes "[[05]]"; replace rewrites every copy of that tag at once.
     */
    private static String toFaceCodes(String content) {
        String reg = "(<img[^>]*>)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tmp = matcher.group();
            String findnum;
            if (tmp.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                findnum = tmp.substring(tmp.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                        + "/static/lib/ueditor/dialogs/emotion/images/qingyi".length() + 1,
                        tmp.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                        + "/static/lib/ueditor/dialogs/emotion/images/qingyi".length() + 1 + 2);
                content = content.replace(tmp, "[[" + findnum + "]]");
            }
        }
        return content;
    }

    /**
     * Any span tag containing "emoji" is replaced with the literal text "[表情]". Only the opening
     * tag is replaced; the closing tag is left in place.
     */
    private static String replaceEmojiSpans(String content) {
        String reg = "(<span[^>]*>)";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tmp = matcher.group();
            if (tmp.contains("emoji")) {
                content = content.replace(tmp, "[表情]");
            }
        }
        return content;
    }

    /**
     * Works on a Spannable copy of the text already set by showFaceText and sets it back once all
     * spans are added.
     */
    private static void applyFaceSpans(TextView tvContent) {
        Spannable sp = new Spannable.Factory().newSpannable(tvContent.getText());
        String reg = "(\\[\\[[^\\]\\]]*\\]\\])";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(sp);
        while (matcher.find()) {
            String tmp = matcher.group();
            int start = matcher.start();
            int len = tmp.length();
            // Only six-character codes ("[[" plus two characters plus "]]") are faces; longer or
            // shorter bracket runs stay as text.
            if (len != 6) {
                continue;
            }
            try {
                // "[[05]]" parses to 5 and is drawn with face index 4. A code of 00 is skipped
                // because it would give index -1, and non-digit codes fail parsing and are caught
                // below.
                int ffid = Integer.valueOf(tmp.substring(2, 4));
                if (ffid == 0) {
                    continue;
                }
                sp.setSpan(createFaceSpan(ffid - 1,tvContent), start,
                        len + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tvContent.setText(sp);
    }

    /**
     * 插入Face表情
     */
    public static void insertFace(int position,EditText mEt) {
        // position is the zero-based face index; the tag written out uses the one-based number
        // padded to two digits, so index 4 writes "05.png".
        if(mEt == null) {
            return;
        }
        try {
            position++;
            String id = "";
            if(position<10) {
                id+="0"+position;
            }else {
                id+=position;
            }
            position -= 1;
            VerticalImageSpan imageSpan = createFaceSpan(position,(TextView) mEt);
            // When no bitmap can be made (bad index or out of memory), nothing is inserted.
            if (imageSpan == null) {
                return;
            }
            String sourceCode = "<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi/"+id+".png\">";
            SpannableString spannableString = new SpannableString(sourceCode);
            spannableString.setSpan(imageSpan, 0, sourceCode.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The whole tag text is inserted at the cursor under one span, and the cursor moves to
            // just after it so typing continues past the face.
            Editable editable = mEt.getText();
            int selectionStart = mEt.getSelectionStart();
            editable.insert(selectionStart, spannableString);
            mEt.setText(editable);
            mEt.setSelection(selectionStart+spannableString.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the editor's current text rather than replacing it. Each img tag is consumed in
     * order, text before it is added as plain text, and content is cut past the tag so indexOf
     * finds the next one.
     */
    public static void setHtmlWithFaces(String content,EditText mEt) {
        if(TextUtils.isEmpty(content)||mEt == null) {
            return;
        }
        try {
            Editable editable = mEt.getText();
            String reg = "(<img[^>]*>)";

            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String tmp = matcher.group();
                String findnum;
                String url;
                if (tmp.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    int start = tmp.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                            + "/static/lib/ueditor/dialogs/emotion/images/qingyi".length() + 1;
                    findnum = tmp.substring(start,
                            start + 2);
                    // The two-digit number is one-based, so it is lowered by one to get the face
                    // index; a face that cannot be drawn is skipped, leaving its tag out entirely.
                    VerticalImageSpan imageSpan = createFaceSpan(AppUtil.parseInt(findnum)-1,(TextView)mEt);
                    if(imageSpan == null) {
                        continue;
                    }
                    url = "<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi/"+findnum+".png\">";
                    SpannableString spannableString = new SpannableString(url);
                    spannableString.setSpan(imageSpan, 0, url.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String temp = content.substring(0,content.indexOf(tmp));
                    editable.insert(editable.length(), Html.fromHtml(temp).toString());
                    editable.insert(editable.length(),spannableString);
                }else {
                    // Non-face img tags are kept as raw tag text with no span, so they reach the
                    // editor unrendered.
                    editable.insert(editable.length(),Html.fromHtml(content.substring(0,content.indexOf(tmp))).toString());
                    editable.insert(editable.length(),tmp);
                }
                content = content.substring(content.indexOf(tmp)+tmp.length(),content.length());
            }
            // Whatever follows the last img tag is added as plain text.
            editable.insert(editable.length(),Html.fromHtml(content).toString());
            mEt.setText(editable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a square bitmap span 1.3 times the view's text size, for example 52 px for 40 px
     * text. Returns null for a negative index, a null view, or any exception from loading or
     * scaling the face image.
     */
    public static VerticalImageSpan createFaceSpan(int position,TextView mEt) {
        try {
            if(position<0||mEt==null) {
                return null;
            }
            int size = (int) (mEt.getTextSize()*1.3);

            Bitmap bitmap = Bitmap.createScaledBitmap(BaseApp.mFaceImage.get(position), size, size, true);
            VerticalImageSpan imageSpan = new VerticalImageSpan(mEt.getContext(), bitmap);

            return imageSpan;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On out of memory the user sees a toast and the caller gets null instead of a crash.
            ToastUtil.getInstance().show(R.string.oom_note);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 插入图片
     */
    public static void insertImageSpan(Bitmap bitmap,EditText mEt,String url,UnstructedImageUploadTask.OnOutMemoryError onOutMemoryError) throws Exception {
        if(bitmap == null||mEt == null || TextUtils.isEmpty(url)) {
            return;
        }

            bitmap = ImageUtils.scaleToScreenWidth(bitmap, onOutMemoryError);

            String span = UnstructedImageUploadTask.getImageSpan(url);
            SpannableString spannableString = new SpannableString(span);
            ImageSpan imageSpan = new ImageSpan(BaseApp.mContext,bitmap);
            spannableString.setSpan(imageSpan, 0, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Editable editable = mEt.getText();

            // The image goes on its own line: with the cursor at 10 and a span of length L, the
            // text becomes newline at 10, span from 11, newline at 11+L, and the cursor lands at
            // 12+L.
            int selectionStart = mEt.getSelectionStart();
            editable.insert(selectionStart, "\n");
            editable.insert(selectionStart+1, spannableString);
            editable.insert(selectionStart + spannableString.length() + 1, "\n");

            mEt.setText(editable);
            mEt.setSelection(selectionStart + spannableString.length() + 2);

    }

    /**
     * Summaries use HTML-editor mode with a 150-character limit.
     */
    public static String getSummary(String content) {
        return buildSummary(content, 150, true);
    }

    /**
     * Returns null for empty input. Face tags become the three-character marker "~#&" with their
     * numbers saved in order, other img tags become spaces, and after truncation each marker is
     * turned back into its face tag. The HTML-editor branch always cuts at 150 characters; len is
     * used only in the other branch.
     */
    public static String buildSummary(String content, int len, boolean isHtmlEditor) {
        if(TextUtils.isEmpty(content)) {
            return null;
        }
        String reg = "(<img[^>]*>)";
        List<String> faceNum = new ArrayList<String>();
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tmp = matcher.group();
            String findnum;
            if (tmp.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                int start = tmp.indexOf("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                        + "/static/lib/ueditor/dialogs/emotion/images/qingyi".length() + 1;
                findnum = tmp.substring(start,
                        start + 2);
                faceNum.add(findnum);
                content = content.replaceFirst(tmp,"~#&");
            }else {
                content = content.replace(matcher.group()," ");
            }
        }
        // Newlines become spaces and runs of spaces collapse to one, so they don't use up the
        // length limit.
        content = content.replaceAll("\n"," ");
        while (content.contains("  ")) {
            content = content.replaceAll("  "," ");
        }
        String result;
        if(isHtmlEditor) {
            if(content.length()>150) {
                result = content.substring(0,150);
            }else {
                result = content.substring(0,content.length());
            }
        }else {

            content = Html.fromHtml(content).toString();
            result = StringUtils.truncateToWidth(content,len);
        }
        // If the cut split a marker, the missing part is added back: a result ending in "~#" gets
        // "&", and one ending in "~" gets "#&". The ellipsis is added only when more than one
        // character was cut off.
        if(content.length()-result.length() == 1) {
            String tmp = content.substring(result.length()-2,result.length()+1);
            if("~#&".equals(tmp)) {
                result += "~#&".substring(2,3);
            }
        }else if(content.length()-result.length()>1){
            String tmp = content.substring(result.length()-2,result.length()+1);
            if("~#&".equals(tmp)) {
                result += "~#&".substring(2,3);
            }else {
                tmp = content.substring(result.length()-1,result.length()+2);
                if("~#&".equals(tmp)) {
                    result += "~#&".substring(1,3);
                }
            }
            result += "...";
        }
        int i=0;
        // Markers are restored in the order their faces were found, so the i-th remaining marker
        // gets the i-th saved number.
        while (result.contains("~#&")) {
            result = result.replaceFirst("~#&","<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi/"+faceNum.get(i)+".png\">");
            i++;
        }

        return result;
    }


    /**
     * 将文字内容中的img标签去掉，返回纯文本
     * @param content
     * @return
     */
    public static String stripImagesToText(String content) {
        if(TextUtils.isEmpty(content)) {
            return content;
        }
        String reg = "(<img[^>]*>)";

        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String tmp = matcher.group();
            content = content.replace(tmp,"");
        }
        content = Html.fromHtml(content).toString();
        return content;
    }

    /**
     * 替换富文本中的img，返回替换后的字符串
     * @param content
     * @return
     */
    public static String replaceImagesWithMarker(String content) {
        if(TextUtils.isEmpty(content)) {
            return content;
        }
        String reg = "(<img[^>]*>)";

        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            content = content.replace(matcher.group(),"m");
        }
        return content;
    }

}

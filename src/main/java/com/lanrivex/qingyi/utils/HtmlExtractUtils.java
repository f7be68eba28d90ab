/*
 * Splits a post's HTML body into ordered text and image pieces, either as PostContent records or
 * as views added to a LinearLayout, and returns the image URLs in document order. Both extractHtml
 * overloads repeatedly find the first non-emoticon img source, take the text in front of its tag,
 * and continue on the rest. isInImgTag checks that a src attribute belongs to an img tag.
 * insertText splits text pieces at strong tags into plain and bold views, each styled by
 * createTextView.
 */
package com.lanrivex.qingyi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.post.PostContent;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlExtractUtils {
    /**
     * Each PostContent holds one image plus any text that came before it, and text after the last
     * image becomes a final text-only entry. For a<img src="x.png">b, contents gets [{image x.png,
     * text a}, {text b}] and the returned list is [x.png].
     */
    public static List<String> extractHtml(List<PostContent> contents, String html){

        List<String> imgUrls=new ArrayList<>();
        // This is a plain substring test, so text merely containing img also enters; if no usable
        // src is found, the else branch takes the whole remainder as text and empties html, ending
        // the loop.
        while(html.contains("img")){
            PostContent content=new PostContent();
            Pattern pattern= Pattern.compile("(src=\"[^\"]*\")");
            Matcher matcher=pattern.matcher(html);
            String url="";
            while(matcher.find()){
                // Emoticon sources are passed over and stay inside the surrounding text;
                // isInImgTag rejects src attributes of other tags.
                if(!matcher.group().contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                        &&isInImgTag(html,matcher.start())){
                    // Strips the five characters src=" and the closing quote, so src="x.png" gives
                    // x.png.
                    url=matcher.group().substring(5,matcher.group().length()-1);
                    break;
                }
            }
            if(url!="") {
                content.setImage(url);
                imgUrls.add(url);
                Pattern compile=Pattern.compile("(<img[^>]*>)");
                Matcher matcher1=compile.matcher(html);
                String img="";
                // The first img tag containing the URL is taken as the tag to cut around.
                while(matcher1.find()){
                    if(matcher1.group().contains(url)){
                        img=matcher1.group();
                        break;
                    }
                }
                // The text before the tag goes with this entry, and html resumes right after the
                // tag, so each pass consumes one image.
                String before=html.substring(0, html.indexOf(img));
                if(!TextUtils.isEmpty(before)){
                    content.setText(before);
                }
                html=html.substring(html.indexOf(img)+img.length(), html.length());
            }
            else{
                content.setText(html);
                html="";
            }
            contents.add(content);
        }
        if(!TextUtils.isEmpty(html)){
            PostContent content=new PostContent();
            content.setText(html);
            contents.add(content);
        }
        return imgUrls;
    }

    /**
     * Same splitting as the list overload, but text before each image is inserted before the image
     * view, so parent keeps document order; one listener serves every image.
     */
    public static List<String> extractHtml(LinearLayout parent, String html, Context context,
                                           View.OnClickListener listener,String pId){

        List<String> imgUrls=new ArrayList<>();
        while(html.contains("img")){
            Pattern pattern= Pattern.compile("(src=\"[^\"]*\")");
            Matcher matcher=pattern.matcher(html);
            String url="";
            while(matcher.find()){
                if(!matcher.group().contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")
                        &&isInImgTag(html,matcher.start())){
                    url=matcher.group().substring(5,matcher.group().length()-1);
                    break;
                }
            }
            if(url!="") {
                imgUrls.add(url);
                ImageView imageView=new ImageView(context);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from the image,
                // 20 pixels below.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(-1,-2);
                params.setMargins(0, 0, 0, 20);
                params.gravity= Gravity.CENTER_HORIZONTAL;
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                // The size is read after the add, so the tag is the image's 1-based position: the
                // first image is tagged 1.
                imageView.setTag(imgUrls.size());
                imageView.setOnClickListener(listener);
                ImageLoader.getInstance().displayImage(url,imageView, BaseApp.mGrayOptions);
                Pattern compile=Pattern.compile("(<img[^>]*>)");
                Matcher matcher1=compile.matcher(html);
                String img="";
                while(matcher1.find()){
                    if(matcher1.group().contains(url)){
                        img=matcher1.group();
                        break;
                    }
                }
                String before=html.substring(0, html.indexOf(img));
                if(!TextUtils.isEmpty(before)){
                    insertText(before,context,parent,pId);
                }
                parent.addView(imageView);
                html=html.substring(html.indexOf(img)+img.length(), html.length());
            }
            else{
                insertText(html,context,parent,pId);
                html="";
            }
        }
        if(!TextUtils.isEmpty(html)){
            insertText(html,context,parent,pId);
        }
        return imgUrls;
    }

    /**
     * The nearest '<' at or before pos must start <img, and its next '>' must lie after pos. For
     * <img src="a"> this holds; for <a src="b"> it fails.
     */
    private static boolean isInImgTag(String html,int pos){
        int open=html.lastIndexOf('<',pos);
        return open>=0&&html.startsWith("<img",open)&&html.indexOf('>',open)>pos;
    }

    /**
     * Each piece is linkified by LinkCheckUtil, and all views from one call share a single
     * FindUrlTouchListener. A view is added only if its shown text has something besides newlines
     * and spaces.
     */
    private static void insertText(String html,Context context,LinearLayout parent,String pId){
        FindUrlTouchListener listener=new FindUrlTouchListener();
        String strongStart="<strong>";
        String strongEnd="</strong>";
        while(html.contains(strongStart)&&html.contains(strongEnd)){
            String before=html.substring(0, html.indexOf(strongStart));
            if(!TextUtils.isEmpty(before)) {
                TextView textView = createTextView(context,pId);
                LinkCheckUtil.setLinkifiedText(before,textView);
                // Newlines and spaces are removed only for this emptiness test; the view keeps its
                // text.
                String test=textView.getText().toString().replaceAll("\\n", "");
                while(test.contains(" "))
                    test=test.replace(" ", "");
                if(!TextUtils.isEmpty(test)){
                    parent.addView(textView);
                    textView.setOnTouchListener(listener);
                }
                html=html.substring(html.indexOf(strongStart),html.length());
            }
            if(html.contains(strongStart)&&html.contains(strongEnd)) {
                String strong=html.substring(html.indexOf(strongStart)+strongStart.length(), html.indexOf(strongEnd));
                if(!TextUtils.isEmpty(strong)){
                    TextView textView=createTextView(context,pId);
                    textView.getPaint().setFakeBoldText(true);
                    LinkCheckUtil.setLinkifiedText(strong,textView);
                    String test=textView.getText().toString().replaceAll("\\n", "");
                    while(test.contains(" "))
                        test=test.replace(" ", "");
                    if(!TextUtils.isEmpty(test)){
                        parent.addView(textView);
                        textView.setOnTouchListener(listener);
                    }
                }
                html=html.substring(html.indexOf(strongEnd)+strongEnd.length(),html.length());
            }
            else{
                html=html.substring(html.indexOf("strong>")+"strong>".length(),html.length());
            }
        }
        // Text after the last strong pair, or all of it when there is none, becomes a final plain
        // view.
        if(!TextUtils.isEmpty(html)){
            TextView textView=createTextView(context,pId);
            LinkCheckUtil.setLinkifiedText(html,textView);
            String test=textView.getText().toString().replaceAll("\\n", "");
            while(test.contains(" "))
                test=test.replace(" ", "");
            if(!TextUtils.isEmpty(test)){
                parent.addView(textView);
                textView.setOnTouchListener(listener);
            }
        }
    }

    /**
     * Wrapped size, 16 sp text, 10 pixels of extra line spacing, vertical centring, and pId kept
     * as tag.
     */
    private static TextView createTextView(Context context,String pId){
        TextView textView=new TextView(context);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(context.getResources().getColor(R.color.contentColor));
        textView.setTextSize(16);
        textView.setLineSpacing(10, 1);
        textView.setLinkTextColor(context.getResources().getColor(R.color.linkBlue));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTag(pId);
        return textView;
    }

}

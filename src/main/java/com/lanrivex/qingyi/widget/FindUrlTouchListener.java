/*
 * A touch listener for TextViews that finds the clickable span under the finger and either opens
 * an in-app screen or lets the span handle the click. A link whose URL contains one of the
 * configured hosts and "user", "scenic" or "post" is split into a type and an id. It is then
 * opened as PersonalActivity, ScenicActivity or PostDetailActivity. Other links call the span's
 * own onClick. Releasing outside any link calls the ClickIsNotUrl callback, which must be set
 * before such a touch arrives.
 */
package com.lanrivex.qingyi.widget;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.constant.ProductConfig;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;

public class FindUrlTouchListener implements View.OnTouchListener {
    private ClickIsNotUrl clickIsNotUrl;

    public void setClickIsNotUrl(ClickIsNotUrl clickIsNotUrl) {
        this.clickIsNotUrl = clickIsNotUrl;
    }



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean isClick = false;
        TextView widget = (TextView) view;
        CharSequence text = widget.getText();
        // The text is wrapped as a Spannable so getSpans can be used on whatever CharSequence the
        // view holds.
        Spannable sText = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll. It then maps that point to a line and a character offset within the
            // text.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = sText.getSpans(off, off, ClickableSpan.class);



            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Takes the URL from the first URLSpan at the touched offset.
                    String url = sText.getSpans(off, off, URLSpan.class)[0].getURL();
                    if ((url.contains(ProductConfig.HOST) || url.contains(ProductConfig.HOST2)||url.contains(ProductConfig.HOST3)) && (url.contains("user") || url.contains("scenic") || url.contains("post"))) {
                        // Searching for "/" from index 10 skips the slashes of the scheme, so
                        // typeStart lands just past the slash after the host. The text from there
                        // up to the last slash is the type, and the rest is the id. When no
                        // segment lies between those slashes, type is empty and no screen is
                        // opened.
                        int typeStart = url.indexOf("/", 10) + 1;
                        String type = typeStart <= url.lastIndexOf("/") ? url.substring(typeStart, url.lastIndexOf("/")) : "";
                        String id = url.substring(url.lastIndexOf("/") + 1, url.length());
                        //tag 为当前页面已打开的 id，与链接相同则不再跳转
                        String tempSceId = (String) view.getTag();
                        // The view's tag holds the id of the page already open. A null tag always
                        // opens the target, a non-empty tag opens it only when the id differs, and
                        // an empty tag never opens it.
                        if (tempSceId == null || !TextUtils.isEmpty(tempSceId) && !id.equals(tempSceId)) {
                            if ("user".equals(type)) {
                                Intent intent = new Intent(BaseApp.mContext, PersonalActivity.class);
                                intent.putExtra("user_id", id);
                                intent.putExtra("userName", "");

                                view.getContext().startActivity(intent);
                            } else if ("scenic".equals(type)) {
                                Intent intent = new Intent(BaseApp.mContext, ScenicActivity.class);
                                intent.putExtra("scenic_id", id);
                                intent.putExtra("scenicName", "");
                                view.getContext().startActivity(intent);
                            } else if ("post".equals(type)) {
                                Intent intent = new Intent(BaseApp.mContext, PostDetailActivity.class);
                                intent.putExtra("post_id", id);
                                view.getContext().startActivity(intent);
                            }
                        }

                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            link[0].onClick(view);
                        }
                    }

                }
                // Down and up events on a link are consumed. Touches elsewhere return false, so
                // the view's own touch handling still runs.
                isClick =  true;
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the release is reported, so a tap outside links triggers clickNoUrl
                    // once.
                    clickIsNotUrl.clickNoUrl();
                }
            }
        }
        return isClick;
    }


    public interface ClickIsNotUrl {
        void clickNoUrl();
    }

}

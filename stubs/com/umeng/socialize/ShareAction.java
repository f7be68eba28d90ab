/*
 * Builder setters fill fields that open() and share() read only when called; on the board, an
 * index below the display-list size picks a platform and a higher one picks an added button, and a
 * platform click with no board listener shares at once.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng share's com.umeng.socialize.ShareAction (not served): a share. open() shows the share board, a
 * list dialog of the display platforms (by their names) and the buttons the app added (their words name the app's
 * string resources); a click goes to the board listener. share()
 * hands the share to the platform's client app: the callback gets onResult when the client is installed, else onError
 * (on the main looper).
 */
public class ShareAction {

    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<String[]> buttons = new ArrayList<>();
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        for (SHARE_MEDIA m : list) {
            displayList.add(m);
        }
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    /** A button of the share board: its label (a string resource's name), its keyword (SnsPlatform.mKeyword), its icons. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        // icon and grayIcon are dropped in this stub; Umeng's share board shows them as the
        // button's image.
        buttons.add(new String[]{showWord, keyword});
        return this;
    }

    public void open() {
        final int n = displayList.size();
        String[] labels = new String[n + buttons.size()];
        for (int i = 0; i < n; i++) {
            labels[i] = label(displayList.get(i));
        }
        for (int i = 0; i < buttons.size(); i++) {
            labels[n + i] = activity.getString(activity.getResources().getIdentifier(buttons.get(i)[0], "string",
                    activity.getPackageName()));
        }
        new AlertDialog.Builder(activity).setItems(labels, (dialog, which) -> {
            dialog.dismiss();
            if (which < n) {
                SHARE_MEDIA m = displayList.get(which);
                if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(m.name()), m);
                } else {
                    setPlatform(m).share();
                }
            } else if (boardListener != null) {
                boardListener.onclick(new SnsPlatform(buttons.get(which - n)[1]), null);
            }
        }).show();
    }

    /** The platform's name on the board. */
    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case SINA:
                return "新浪微博";
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            default:
                return "微信收藏";
        }
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        final boolean sent = UMShareAPI.get(activity).isInstall(activity, target);
        if (sent) {
            // The stored media is never sent in this stub, unlike Umeng, which shares the image as
            // well.
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.clientPackage(target))
                    .setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
                    .putExtra("url", targetUrl));
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sent) {
                listener.onResult(target);
            } else {
                listener.onError(target, new IllegalStateException("no " + target + " client on this device"));
            }
        });
    }
}

/*
 * Offers content for sharing through the Umeng share SDK, either as a share board with six social
 * platforms plus copy-link and optional report buttons, or as a direct WeChat Moments share. When
 * a board button is clicked, one listener routes it: copy puts the URL on the clipboard, report
 * opens a dialog or a login prompt, and a platform click first checks that the client app is
 * installed and then builds a fresh ShareAction with text and title shaped for that platform.
 * Every share reports back through ShareListener, which shows failure or cancel toasts and then
 * fires an optional ShareCallback.
 */
package com.lanrivex.qingyi.utils.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.other.ReportModel;
import com.lanrivex.qingyi.utils.app.ReportDialog;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * Keyword given to addButton for the copy button; the board listener matches
     * snsPlatform.mKeyword against it to spot the click.
     */
    private static final String COPY_KEYWORD = "umeng_sharebutton_copy";
    /**
     * Keyword of the report button, matched the same way as COPY_KEYWORD.
     */
    private static final String REPORT_KEYWORD = "umeng_sharebutton_report";

    /**
     * Fired by ShareListener once a share ends, whether it succeeded, failed or was cancelled.
     */
    public interface ShareCallback{
        void openAndActioned();
    }

    /**
     * @param reportModel 举报model，可封装上举报的信息
     * */
    public static void showShareBoard(final Activity activity, final String title, final String url, final String content, final String img, final String username, final ReportModel reportModel, boolean isWorks){
        // Final copy of isWorks that the anonymous board listener reads.
        final boolean worksShare = isWorks;
        UMImage image;
        // An empty or null image URL falls back to the bundled app icon bitmap, so a share always
        // has an image.
        if(TextUtils.isEmpty(img)){
            image = new UMImage(activity,ImageUtils.loadRawBitmap(activity,R.mipmap.icon));
        }else{
            image = new UMImage(activity,img);
        }


        // The board action carries the shared content, but the click listener below does each
        // platform share itself with a new ShareAction; this action mainly opens the board.
        ShareAction action = new ShareAction(activity).withText(content).withMedia(image).withTargetUrl(url).withTitle(title)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new ShareListener(null))
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // TextUtils.equals is null-safe, so a platform button with no keyword just
                        // falls through to the platform branch.
                        if(TextUtils.equals(snsPlatform.mKeyword, COPY_KEYWORD)){//复制链接
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // If the clipboard service is unavailable, nothing is copied and no
                            // toast is shown.
                            if(cmb != null){
                                cmb.setPrimaryClip(ClipData.newPlainText(null, url));
                                ToastUtil.getInstance().show("复制成功");
                            }
                        }else if(TextUtils.equals(snsPlatform.mKeyword,REPORT_KEYWORD)){
                            // BaseApp.status is read as the logged-in flag here: logged-in users
                            // get the report dialog, others the login prompt.
                            if(BaseApp.status){
                                ReportDialog.getInstance().show(activity,reportModel);
                            }else{
                                LoginPrompt.getInstance().show(activity);
                            }
                        }else{
                            UMShareAPI umShareAPI = UMShareAPI.get(activity);
                            // QQ and Qzone both depend on the QQ client, so both are checked
                            // against SHARE_MEDIA.QQ; a missing client shows a toast and stops
                            // before any share.
                            if(share_media.equals(SHARE_MEDIA.QQ) || share_media.equals(SHARE_MEDIA.QZONE)){//qq分享
                                if(!umShareAPI.isInstall(activity, SHARE_MEDIA.QQ)){
                                    ToastUtil.getInstance().show(activity.getString(R.string.qq_not_install),true);
                                    return;
                                }
                            }else if(share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE) || share_media.equals(SHARE_MEDIA.WEIXIN_FAVORITE)){//微信分享
                                // WeChat install state comes from BaseApp.mWeChatPay rather than
                                // UMShareAPI; all three WeChat targets share this check.
                                if(!BaseApp.mWeChatPay.isWXAppInstalled()){
                                    ToastUtil.getInstance().show(activity.getString(R.string.wechat_not_install),true);
                                    return;
                                }
                            }

                            // A fresh action per click means the platform-specific text and title
                            // below never change the board's own action.
                            ShareAction shareAction = new ShareAction(activity);
                            if(share_media.equals(SHARE_MEDIA.SINA)){//新浪微博
                                if(worksShare){
                                    // title must hold at least six characters here, or substring
                                    // throws; for example a 10-character title keeps its first 4
                                    // before " 在青驿" and the content.
                                    String sub = title.substring(0,title.length() - 6);//去掉标题末尾6个字符
                                    shareAction.withText(sub + " 在青驿" + content + "（来自@青驿网）").withTitle("");
                                }else{
                                    shareAction.withText(title + "——" + content + "（来自@青驿网）").withTitle("");
                                }
                            }else if(share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE) || share_media.equals(SHARE_MEDIA.WEIXIN_FAVORITE)){//微信分享
                                // With no title, plain WeChat chats get a title built from the
                                // username, while Moments and Favorites use the content itself as
                                // the title.
                                if(TextUtils.isEmpty(title)){//如果没有标题
                                    if(share_media.equals(SHARE_MEDIA.WEIXIN)){//如果是微信，显示用户名
                                        shareAction.withText(content).withTitle(username + " 的青驿分享");
                                    }else{//如果是朋友圈，收藏
                                        shareAction.withText(content).withTitle(content);
                                    }
                                }else{//如果有标题
                                    if(TextUtils.isEmpty(content)){
                                        // A title with empty content gets a single space as text
                                        // rather than an empty string.
                                        shareAction.withText(" ").withTitle(title);
                                    }else{
                                        // Only a works share sent to Moments gets the slogan
                                        // appended to its title; chats and Favorites keep the
                                        // plain title.
                                        if(worksShare && share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){//如果是作品，且分享到微信朋友圈
                                        shareAction.withText(content).withTitle(title + "。青驿，让3000万人旅途不再陌生。");
                                        }else{
                                            shareAction.withText(content).withTitle(title);
                                        }
                                    }
                                }
                            }else{
                                shareAction.withText(content).withTitle(title);
                            }
                            // Every platform branch ends here with the same image and URL, and a
                            // listener with no callback, so only the toasts react to the result.
                            shareAction.withMedia(image).withTargetUrl(url).setPlatform(share_media
                            ).setCallback(new ShareListener(null)).share();
                        }
                    }
                }).addButton(COPY_KEYWORD,COPY_KEYWORD, "copy_icon", "copy_icon");
        // The report button is added only when a ReportModel is given; for a logged-in user it is
        // also hidden when to_uid equals the current user's id, so users cannot report their own
        // content.
        if(reportModel != null){
            if(BaseApp.status){
                if(!TextUtils.equals(reportModel.to_uid,BaseApp.mUserInfo.getData().getId())){//不是自己
                    action.addButton(REPORT_KEYWORD,REPORT_KEYWORD, "report_icon", "report_icon");
                }
            }else{
                action.addButton(REPORT_KEYWORD,REPORT_KEYWORD, "report_icon", "report_icon");
            }
        }
        action.open();
    }

    /**
     * Shares straight to WeChat Moments without opening a board and without an install check;
     * title is used as both text and title, and callback runs once the share ends in any way.
     */
    public static void shareToWeChatCircle(final Activity activity,String title,String url,String img,final ShareCallback callback){
        UMImage image;
        if(TextUtils.isEmpty(img)){
            image = new UMImage(activity,ImageUtils.loadRawBitmap(activity,R.mipmap.icon));
        }else{
            image = new UMImage(activity,img);
        }
        new ShareAction(activity).withText(title).withMedia(image).withTargetUrl(url).withTitle(title)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(new ShareListener(callback)).share();
    }


    /**
     * Bridges Umeng share results to ShareCallback; it calls the callback, when one is set, after
     * success, error and cancel alike.
     */
    private static class ShareListener implements UMShareListener{

        private ShareCallback callback;

        ShareListener(ShareCallback callback){
            this.callback = callback;
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            if(callback != null){
                callback.openAndActioned();
            }
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            // media may be null, so it is checked first; Favorites gets a "collect failed"
            // message, every other platform a "share failed" one.
            if(media != null && media.equals(SHARE_MEDIA.WEIXIN_FAVORITE)){
                ToastUtil.getInstance().show("收藏失败");
            }else{
                ToastUtil.getInstance().show("分享失败");
            }
            if(callback != null){
                callback.openAndActioned();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            // Only a cancelled Favorites save shows a toast; cancelling other platforms is silent
            // apart from the callback.
            if(media != null && media.equals(SHARE_MEDIA.WEIXIN_FAVORITE)){
                ToastUtil.getInstance().show("收藏已取消");
            }
            if(callback != null){
                callback.openAndActioned();
            }
        }
    }
}

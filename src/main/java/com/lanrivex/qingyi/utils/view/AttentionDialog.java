/*
 * Wraps the dialog_attention_layout view in an AlertDialog and controls its title, message, image
 * and two buttons. The constructor inflates the layout and looks up the views once. The setters
 * change those views, and showWithCallbacks, which every show variant reaches, sets the message,
 * wires both buttons and shows the dialog. Many public methods only forward to another one. A
 * click hands the dialog to the caller's listener, which must close it; with no listener the click
 * cancels the dialog.
 */
package com.lanrivex.qingyi.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.lanrivex.qingyi.R;

/**
 * 提示对话框：标题（可选）、内容、可选的图片和输入框，左右两个按钮。
 * 右边按钮默认“确定”，左边按钮默认“取消”。
 */
public class AttentionDialog {

    public interface RightClickListener {
        void rightClicked(AlertDialog dialog);
    }

    public interface LeftClickListener {
        void leftClicked(AlertDialog dialog);
    }

    private View mContentView;
    private AlertDialog mDialog;

    private TextView mTitleTv;
    private TextView mMessageTv;
    private TextView mRightBtn;
    private TextView mLeftBtn;

    public AttentionDialog(Context context) {
        this(context, true);
    }

    /**
     * @param cancelable false 时点击外部和返回键都不关闭对话框
     */
    public AttentionDialog(Context context, boolean cancelable) {
        // With a null parent, the layout_ attributes on the root of the XML are not applied, and
        // the view becomes the dialog's custom view.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_attention_layout, null);
        mTitleTv = (TextView) mContentView.findViewById(R.id.dialog_attention_title);
        mMessageTv = (TextView) mContentView.findViewById(R.id.dialog_attention_title2);
        mRightBtn = (TextView) mContentView.findViewById(R.id.dialog_attention_sure);
        mLeftBtn = (TextView) mContentView.findViewById(R.id.dialog_attention_cancel);
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public View getContentView() {
        return mContentView;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    //  ---------------------按钮---------------------//

    /**
     * @param rightText 右边按钮文字
     * @param leftText  左边按钮文字，为空时只显示右边按钮
     */
    public void setButtonTexts(String rightText, String leftText) {
        mRightBtn.setText(rightText);
        mLeftBtn.setText(leftText);
        // An empty or null left text hides the left button, and nothing in this class makes it
        // visible again, so a later non-empty text stays hidden.
        if (TextUtils.isEmpty(leftText)) {
            configureSingleButton();
        }
    }

    public void setButtonText(String rightText, String leftText) {
        setButtonTexts(rightText, leftText);
    }

    /**
     * 只保留右边的按钮
     */
    public void configureSingleButton() {
        mLeftBtn.setVisibility(View.GONE);
    }

    public void setSingleButton() {
        configureSingleButton();
    }

    public void initDialog() {
        configureSingleButton();
    }

    /**
     * 在内容上方显示图片
     */
    public void showImage() {
        // The image view is not kept in a field, so it is looked up on each call.
        mContentView.findViewById(R.id.dialog_attention_image).setVisibility(View.VISIBLE);
    }

    public void prepare() {
        showImage();
    }

    //  ---------------------显示---------------------//

    public void showWithCallbacks(String message, final RightClickListener rightListener,
                                  final LeftClickListener leftListener) {
        mMessageTv.setText(message);
        // Each show replaces the listeners, so a reused dialog runs only the latest ones; a given
        // listener must close the dialog itself, since the click does nothing else.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.rightClicked(mDialog);
                } else {
                    // cancel, unlike dismiss, also runs any OnCancelListener set on the
                    // AlertDialog.
                    mDialog.cancel();
                }
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.leftClicked(mDialog);
                } else {
                    mDialog.cancel();
                }
            }
        });
        mDialog.show();
    }

    public void show(String message, RightClickListener rightListener, LeftClickListener leftListener) {
        showWithCallbacks(message, rightListener, leftListener);
    }

    public void showDialog(String message, RightClickListener rightListener, LeftClickListener leftListener) {
        showWithCallbacks(message, rightListener, leftListener);
    }

    public void showWithTitle(String title, String message, RightClickListener rightListener,
                              LeftClickListener leftListener) {
        mTitleTv.setText(title);
        // Nothing in this class hides the title again, so a later untitled show on the same object
        // keeps the old title visible.
        mTitleTv.setVisibility(View.VISIBLE);
        showWithCallbacks(message, rightListener, leftListener);
    }

    public void show(String title, String message, RightClickListener rightListener,
                     LeftClickListener leftListener) {
        showWithTitle(title, message, rightListener, leftListener);
    }
}

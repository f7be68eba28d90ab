/*
 * Parses the server's needUpload reply and sets the owning fragment's upload row, divider, gap and
 * upload button to match. It writes straight into the fragment's view fields, so those views must
 * exist when the reply arrives. Any result other than a parsed status of 1 shows the network error
 * toast.
 */
package com.lanrivex.qingyi.fragment;

import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

// Shows or hides the contact upload entry depending on the server's "needUpload" flag
class FindFriendFragmentClosure8 extends RequestCallBack<String>{
    final FindFriendFragment fragment;
    FindFriendFragmentClosure8(FindFriendFragment mFindFriendFragment) {
        fragment=mFindFriendFragment;
    }

    public void onSuccess(ResponseInfo<String> response) {
        String result=response.result;
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(result);
            // Only status 1 counts as success; the payload under "data" is read as a string and
            // parsed again as its own JSON object.
            if(jsonObject.getInt("status")==1){
                String  data=jsonObject.getString("data");
                JSONObject json=new JSONObject(data);
                boolean need=json.getBoolean("needUpload");
                if(need){
                    fragment.mUploadLayout.setVisibility(View.VISIBLE);
                    // The divider is shown only when the bind row is also visible.
                    if(fragment.mBindLayout.getVisibility()==View.VISIBLE){
                        fragment.mBindLine.setVisibility(View.VISIBLE);
                    }
                    // Restores the active label, white text and background, and makes the button
                    // clickable again.
                    fragment.mBtnUploadContact.setText("验 证");
                    fragment.mBtnUploadContact.setTextColor(fragment.getResources().getColor(R.color.white));
                    fragment.mBtnUploadContact.setBackgroundResource(R.drawable.bg_send_letter);
                    fragment.mBtnUploadContact.setClickable(true);
                }else {
                    fragment.mUploadLayout.setVisibility(View.GONE);
                    // With both rows gone, the first gap is hidden too.
                    if(fragment.mBindLayout.getVisibility()==View.GONE){
                        fragment.mGap1.setVisibility(View.GONE);
                    }else {
                        fragment.mBindLine.setVisibility(View.GONE);
                    }
                    fragment.mBindLine.setVisibility(View.GONE);
                }
                // Runs after either branch so the gap spacing follows the new visibilities.
                fragment.resetGap();
            }else {
                ToastUtils.getInstance().showNetworkError(fragment.getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showNetworkError(fragment.getActivity());
        }
    }

    public void onFailure(HttpException error, String msg) {
        ToastUtils.getInstance().showNetworkError(fragment.getActivity());
    }
}

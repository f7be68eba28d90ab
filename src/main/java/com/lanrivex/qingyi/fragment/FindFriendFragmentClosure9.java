/*
 * Confirm handler for the contact upload dialog: it closes the dialog, then starts an
 * UploadContactTask if the network is available, or shows the network error toast if not.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ToastUtils;

import java.util.Timer;

 class FindFriendFragmentClosure9 implements DialogUtils.DialogSureListener {
     final FindFriendFragment fragment;
     final DialogUtils dialogUtils;
     FindFriendFragmentClosure9(FindFriendFragment findFriendFragment, DialogUtils dialogUtils) {
         fragment=findFriendFragment;
         this.dialogUtils=dialogUtils;
     }

     public void sureClicked() {
         dialogUtils.getDialog().cancel();
         if(NetworkUtils.getInstance().isNetworkAvailable(fragment.getActivity())){
             // A delay of 0 runs the task at once, but on the Timer's own background thread, not
             // the UI thread.
             new Timer().schedule(new UploadContactTask(this),0);
         }else {
             ToastUtils.getInstance().showNetworkError(fragment.getActivity());
         }
    }
}

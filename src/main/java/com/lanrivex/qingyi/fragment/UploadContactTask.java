/*
 * Timer task started by the upload confirm dialog: it posts the string event
 * "uploadContactSuccess" on the default EventBus, then hides the activity's progress indicator.
 */
package com.lanrivex.qingyi.fragment;

import com.lanrivex.qingyi.utils.ProgressHelper;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

class UploadContactTask extends TimerTask {
    final FindFriendFragmentClosure9 owner;
    UploadContactTask(FindFriendFragmentClosure9 uploadConfirmListener) {
        this.owner=uploadConfirmListener;
    }

    public void run() {
        EventBus.getDefault().post("uploadContactSuccess");
        ProgressHelper.setProgressVisible(owner.fragment.getActivity(),false);
    }
}

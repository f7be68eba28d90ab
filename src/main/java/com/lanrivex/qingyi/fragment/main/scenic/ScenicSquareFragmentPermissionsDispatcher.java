/*
 * Routes the scenic square fragment's location-permission request through PermissionsDispatcher
 * helpers. haveLocationWithCheck either runs haveLocation at once, shows a rationale, or asks the
 * system. onRequestPermissionsResult turns the answer for request code 4 into haveLocation,
 * onLocationDenied or onLocationNeverAskAgain. The rationale path hands the fragment a
 * PermissionRequest whose proceed and cancel resume the same flow. The fragment must forward its
 * permission result here for the outcome callbacks to run.
 */
package com.lanrivex.qingyi.fragment.main.scenic;

import android.content.Context;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class ScenicSquareFragmentPermissionsDispatcher {

    /**
     * Fine and coarse location are checked together, so both must be granted for
     * hasSelfPermissions to pass.
     */
    private static final String[] PERMISSION_HAVELOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Links the request to its result. The literal 4 passed to requestPermissions elsewhere in
     * this class must stay equal to it, or results fall into the default branch and are dropped.
     */
    private static final int REQUEST_HAVELOCATION = 4;

    private ScenicSquareFragmentPermissionsDispatcher() {
    }

    static void haveLocationWithCheck(ScenicSquareFragment target) {
        if (PermissionUtils.hasSelfPermissions((Context)target.getActivity(), PERMISSION_HAVELOCATION)) {
            target.haveLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_HAVELOCATION)) {
            target.showRationaleForLocation(new HaveLocationPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_HAVELOCATION, 4);
        }
    }

    static void onRequestPermissionsResult(ScenicSquareFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_HAVELOCATION:
                // Below target API 23 there is no runtime prompt, so the grant array is not
                // trusted and the permission is checked directly.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions((Context)target.getActivity(), PERMISSION_HAVELOCATION)) {
                    target.onLocationDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.haveLocation();
                } else {
                    // A denial with no rationale left to show is treated as "never ask again".
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_HAVELOCATION)) {
                        target.onLocationNeverAskAgain();
                    } else {
                        target.onLocationDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class HaveLocationPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a destroyed fragment alive. Once
         * it is collected, proceed and cancel do nothing.
         */
        private final WeakReference<ScenicSquareFragment> weakTarget;

        private HaveLocationPermissionRequest(ScenicSquareFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            ScenicSquareFragment target = (ScenicSquareFragment)this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_HAVELOCATION, 4);
        }

        @Override
        public void cancel() {
            final ScenicSquareFragment target = (ScenicSquareFragment)this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onLocationDenied();
        }
    }
}

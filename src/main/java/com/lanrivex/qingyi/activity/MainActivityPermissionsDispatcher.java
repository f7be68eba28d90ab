/*
 * Routes MainActivity's contacts and storage permission needs through PermissionsDispatcher
 * helpers. A *WithCheck call runs the feature method at once if every permission in the group is
 * held, hands the activity a rationale request if the system says one should be shown, and
 * otherwise asks the system directly. The rationale object's proceed repeats the request and its
 * cancel reports a denial; it holds the activity only weakly, so a pending rationale dialog does
 * not keep a destroyed activity alive. MainActivity must forward its permission results to
 * onRequestPermissionsResult here, where the request code picks the group and exactly one outcome
 * callback runs: granted, denied or never ask again.
 */
package com.lanrivex.qingyi.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class MainActivityPermissionsDispatcher {

    //*************************************************************************************************
    // For HAVECONTACT
    //*************************************************************************************************

    private static final int REQUEST_HAVECONTACT = 0;

    private static final String[] PERMISSION_HAVECONTACT = new String[]{"android.permission.READ_CONTACTS"};

    /**
     * The request code passed here is what later routes the result back to the contacts branch of
     * onRequestPermissionsResult.
     */
    static void haveContactWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HAVECONTACT)) {
            target.haveContact();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HAVECONTACT)) {
            target.showRationaleForContact(new HaveContactPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HAVECONTACT, REQUEST_HAVECONTACT);
        }
    }

    private static final class HaveContactPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private HaveContactPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            // If the activity has already been collected, there is nothing to ask from, so the
            // call does nothing.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_HAVECONTACT, REQUEST_HAVECONTACT);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            // Same guard as proceed: a collected activity gets no denial callback.
            if (target == null) return;
            target.onContactDenied();
        }
    }

    //*************************************************************************************************
    // For HAVESTORAGE
    //*************************************************************************************************

    private static final int REQUEST_HAVESTORAGE = 1;

    /**
     * Both permissions are checked together, so haveStorage runs only when both are held.
     */
    private static final String[] PERMISSION_HAVESTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    static void haveStorageWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_HAVESTORAGE)) {
            target.haveStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HAVESTORAGE)) {
            target.showRationaleForStorage(new HaveStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_HAVESTORAGE, REQUEST_HAVESTORAGE);
        }
    }

    private static final class HaveStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private HaveStoragePermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_HAVESTORAGE, REQUEST_HAVESTORAGE);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onStorageDenied();
        }
    }

    //*************************************************************************************************
    // onRequestPermissionsResult
    //*************************************************************************************************

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_HAVECONTACT:
                // When the app targets an SDK below 23, a permission still missing after the
                // request is reported as denied at once, without reading grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_HAVECONTACT)) {
                    target.onContactDenied();
                    return;
                }
                // verifyPermissions checks the grant results as a whole, so one refused permission
                // in a group sends control to the refusal branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.haveContact();
                } else {
                    // A refusal after which no rationale should be shown is treated as never ask
                    // again; a refusal with a rationale still available is a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HAVECONTACT)) {
                        target.onContactNeverAskAgain();
                    } else {
                        target.onContactDenied();
                    }
                }
                break;
            case REQUEST_HAVESTORAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_HAVESTORAGE)) {
                    target.onStorageDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.haveStorage();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_HAVESTORAGE)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
            // Results for request codes not defined here are ignored, so other requests made by
            // the activity pass through untouched.
            default:
                break;
        }
    }

    /**
     * A private constructor keeps the class static-only.
     */
    private MainActivityPermissionsDispatcher() {
    }
}

/*
 * Routes the location permission check for NearByUserFragment. haveLocationWithCheck calls
 * haveLocation at once if both permissions are held. Otherwise it shows the rationale or asks the
 * system with request code 3. onRequestPermissionsResult turns the answer into haveLocation,
 * onLocationDenied or onLocationNeverAskAgain.
 */
package com.lanrivex.qingyi.fragment.main.company;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NearByUserFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_HAVELOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final int REQUEST_HAVELOCATION = 3;

  private NearByUserFragmentPermissionsDispatcher() {
  }

  static void haveLocationWithCheck(NearByUserFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_HAVELOCATION)) {
      target.haveLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_HAVELOCATION)) {
        target.showRationaleForLocation(new HaveLocationPermissionRequest(target));
      } else {
        target.requestPermissions( PERMISSION_HAVELOCATION, REQUEST_HAVELOCATION);
      }
    }
  }



  static void onRequestPermissionsResult(NearByUserFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_HAVELOCATION:
        // For apps targeting below API 23, the grant array is not relied on, and the current
        // permission state decides instead.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
            && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_HAVELOCATION)
          ){
          target.onLocationDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.haveLocation();
        } else {
          // Refused with no rationale to show means "don't ask again" was chosen.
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
     * A weak reference, so a pending rationale dialog does not keep the fragment alive. If the
     * fragment is gone, proceed and cancel do nothing.
     */
    private final WeakReference<NearByUserFragment> weakTarget;

    private HaveLocationPermissionRequest(NearByUserFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      NearByUserFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions( PERMISSION_HAVELOCATION, REQUEST_HAVELOCATION);
    }

    @Override
    public void cancel() {
      NearByUserFragment target = weakTarget.get();
      if (target == null) return;
      target.onLocationDenied();
    }
  }
}

/*
 * Runs the album fragment's photo read through the runtime permission flow. If
 * READ_EXTERNAL_STORAGE is already held, the read starts at once; otherwise it is requested with
 * code 0 and the answer comes back through onRequestPermissionsResult. A grant runs the read, and
 * a denial with no rationale left shows the settings prompt.
 */
package com.valbenex.assistant.android.frag.album;

import permissions.dispatcher.PermissionUtils;

final class AlbumsFragPermissionsDispatcher {
  private static final int REQUEST_ADDNEWPHOTOTOALBUM = 0;

  private static final String[] PERMISSION_ADDNEWPHOTOTOALBUM = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private AlbumsFragPermissionsDispatcher() {
  }

  static void addNewPhotoToAlbumWithCheck(AlbumsFrag target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ADDNEWPHOTOTOALBUM)) {
      target.addNewPhotoToAlbum();
    } else {
      target.requestPermissions(PERMISSION_ADDNEWPHOTOTOALBUM, REQUEST_ADDNEWPHOTOTOALBUM);
    }
  }

  static void onRequestPermissionsResult(AlbumsFrag target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ADDNEWPHOTOTOALBUM:
          // On apps targeting below API 23, the grant array is not relied on; the callback stops
          // unless the permission is actually held.
          if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ADDNEWPHOTOTOALBUM)) {
            return;
         }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.addNewPhotoToAlbum();
        } else {
          // No rationale after a denial means further requests will not show; a plain denial does
          // nothing.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ADDNEWPHOTOTOALBUM)) {
            target.showNeverAskForAlbum();
          }
        }
        break;
      default:
        break;
    }
  }
}

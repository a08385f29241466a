/*
 * Holds the permission sets that the photo screens request, with their rationale texts, and checks
 * a permission result against them.
 */
package com.lanririo.guimi.util;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/** The runtime permissions that the photo screens ask for. */
public class RxPermissionUtil {

    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String CAMERA_RATIONALE = "拍照需要相机和存储权限";
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String STORAGE_RATIONALE = "选择照片需要存储权限";

    /** Whether a result answers the expected request and grants all its permissions. */
    public static boolean isGranted(int expectedCode, int requestCode, String[] perms, List<String> grantedPerms) {
        // A wrong request code fails at once. Otherwise every permission asked for must be in the
        // granted list, in any order, so the camera set with only CAMERA granted gives false.
        return expectedCode == requestCode && grantedPerms.containsAll(Arrays.asList(perms));
    }
}

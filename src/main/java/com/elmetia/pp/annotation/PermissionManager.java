/*
 * Splits one runtime permission result into granted and denied lists by pairing each permission
 * with the result at the same index, then reports them only if the receiver implements
 * PermissionCallbacks; other receivers get nothing.
 */
package com.elmetia.pp.annotation;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限结果分发：把授权与拒绝的权限分别交给接收者的回调
 */
public class PermissionManager {

	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (receiver instanceof PermissionCallbacks) {
			PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
			// Each callback runs only for a non-empty list, so a mixed result calls both, granted
			// first.
			if (!granted.isEmpty()) {
				callbacks.onPermissionsGranted(requestCode, granted);
			}
			if (!denied.isEmpty()) {
				callbacks.onPermissionsDenied(requestCode, denied);
			}
		}
	}
}

/*
 * Runs a listener only once Android runtime permissions are held. runWithPermissions either calls
 * it at once or parks it in pendingListener and prompts the user. onRequestPermissionsResult later
 * takes that parked listener and calls it only if every result is granted.
 */
package com.ixvevo;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runs an operation once the user has granted the permissions it needs, asking for them first when
 * they are missing.
 */
public class BaseFragment extends Fragment {

	private static final int PERMISSIONS_REQUEST = 1;
	private OperationListener pendingListener;

	/**
	 * Calls listener.onStart() at once when every permission is granted. Otherwise asks the user,
	 * and calls it when the user grants them all; on a refusal it is not called. A call made while
	 * the user is still being asked waits for that answer in place of the earlier one.
	 */
	public void runWithPermissions(String[] permissions, OperationListener listener) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				boolean asking = pendingListener != null;
				pendingListener = listener;
				if (!asking) {
					// The whole array is requested, not just the first missing permission, so one
					// answer covers them all.
					requestPermissions(permissions, PERMISSIONS_REQUEST);
				}
				return;
			}
		}
		listener.onStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		OperationListener listener = pendingListener;
		// Cleared before any check, so every answer ends the wait, even a refusal or a different
		// request code.
		pendingListener = null;
		if (requestCode != PERMISSIONS_REQUEST || listener == null || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		listener.onStart();
	}
}

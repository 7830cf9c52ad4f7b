package com.veltetor.parent.common;

/**
 * Answer of a PermissionRequest.
 */
public interface PermissionCallback {
	public void onGranted();

	public void onDenied();
}

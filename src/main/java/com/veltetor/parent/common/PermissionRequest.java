package com.veltetor.parent.common;

import android.app.Activity;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.veltetor.parent.activity.PermissionCheckerActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Asks for permissions through PermissionCheckerActivity and hands its answer, posted on
 * MainThreadBus, to the callback.
 */
public class PermissionRequest {
	private Activity activity;
	private PermissionCallback callback;
	private ArrayList<String> permissions = new ArrayList<>();
	private String rationale = "";

	public PermissionRequest(Activity activity, PermissionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public PermissionRequest addPermission(String permission) {
		permissions.add(permission);
		return this;
	}

	public PermissionRequest setRationale(String rationale) {
		this.rationale = rationale;
		return this;
	}

	/**
	 * Subscribes before the checker starts, because the checker may answer at once.
	 */
	public void start() {
		MainThreadBus.getInstance().register(this);

		Intent intent = new Intent(activity, PermissionCheckerActivity.class);
		intent.putExtra("permissionList", permissions);
		// rationaleList lines up by index with permissionList
		intent.putExtra("rationaleList", new ArrayList<>(Collections.nCopies(permissions.size(), rationale)));
		intent.putExtra("rationale", rationale);
		activity.startActivity(intent);
	}

	@Subscribe
	public void onResult(Integer result) {
		MainThreadBus.getInstance().unregister(this);

		if (AppConstants.RESULT_ALLOWED.equals(result)) {
			callback.onGranted();
		} else if (AppConstants.RESULT_DENIED.equals(result)) {
			callback.onDenied();
		}
	}
}

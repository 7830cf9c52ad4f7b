package com.veltetor.parent.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bradazo.parent.R;
import com.veltetor.parent.model.OptionItem;
import com.veltetor.parent.network.AsyncHttpHelper;
import com.veltetor.parent.network.RequestListener;
import com.veltetor.parent.network.VersionRequest;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches version info with a blocking wait of up to 6 s. Results go into an OptionItem: position
 * is the status, selected is notice_update, name is latest_version, enabled is required_update,
 * description is update_url, and label is a warning message.
 */
public class AppVersionChecker {

	/** 초기화 */
	private Context context;

	/** 앱 버전 정보 요청 */
	private VersionRequest request;

	/** 앱 버전 정보 */
	private OptionItem versionInfo;

	/** 요청 잠금 */
	private final Object lock = new Object();

	/** 서버 응답 여부 */
	private boolean responded = false;

	/** 버전 정보 가져오기 */
	private boolean forceRefresh;
	
	public AppVersionChecker(Context context, boolean refresh){
		this.context = context;
		this.forceRefresh = refresh;
		
		initRequest();
	}
	
	private RequestListener requestCallback = new RequestListener() {
		@Override
		public void onSuccess(JSONObject response, String path, RequestParams params) {
			onResponse(response);
		}
		
		@Override
		public void onProgress(long current, long total) {			
		}
		
		@Override
		public void onFailure(Throwable error, String responseString, String path, RequestParams params) {
			onError(responseString);
		}

		@Override
		public void onWarning(String msg) {
			onMessage(msg);
		}
	};
	
	/**
	 * 에러 처리
	 * @param msg
	 */
	public void onError(String msg) {
		if(msg==null) msg = "";
		// A failure tag equal to the network-status string maps to NETWORK_DISCONNECTED, which
		// makes fetchVersionInfo show a toast.
		if(msg.equals(context.getString(R.string.ERROR_NETWORK_STATUS))) {
			versionInfo.setPosition(AppConstants.NETWORK_DISCONNECTED);
		}
		else {
			versionInfo.setPosition(AppConstants.STATUS_ERROR);
		}
		
		versionInfo.setSelected(false);
		versionInfo.setName("");
		versionInfo.setEnabled(false);
		versionInfo.setDescription("");
		// responded is set before notifyAll so the waiting thread sees the result and does not
		// treat it as a timeout.
		responded = true;
		
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * 메시지 출력
	 * @param msg
	 */
	public void onMessage(String msg) {
		versionInfo.setLabel(msg);
	}

	/**
	 * 응답 처리
	 * @param response
	 */
	public void onResponse(JSONObject response) {
		String result = "";
		String latest_version = "";
		String notice_update = "";
		String required_update = "";
		String update_url = "";
		
		try {
			result = response.getString("result");
			latest_version = response.getString("latest_version");
			notice_update = response.getString("notice_update");
			required_update = response.getString("required_update");
			update_url = response.getString("update_url");
		}
		catch(JSONException e) {
			AsyncHttpHelper.reset();
			synchronized(lock) {
				lock.notifyAll();
			}
			return;
		}

		if("SUCCESS".equals(result)) {
			versionInfo.setPosition(AppConstants.STATUS_OK);
			versionInfo.setSelected("Y".equals(notice_update));
			versionInfo.setName(latest_version);
			versionInfo.setEnabled("Y".equals(required_update));
			versionInfo.setDescription(update_url);
		}
		else if("FAILURE_SERVER".equals(result) || "FAILURE".equals(result)) {
			versionInfo.setPosition(AppConstants.STATUS_FAILURE);
			versionInfo.setSelected(false);
			versionInfo.setName("");
			versionInfo.setEnabled(false);
			versionInfo.setDescription("");
		}
		else {
			AsyncHttpHelper.reset();
			// Any other result is an error, reported as a failed request is.
			onError(null);
			return;
		}
		
		responded = true;
		
		synchronized(lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * 최신 버전 정보 가져오기
	 * @return
	 */
	public OptionItem fetchVersionInfo() {
		versionInfo.setLabel("");
		
		// The lock is held before the thread starts and wait() releases it, so the callback's
		// notifyAll cannot run before the wait begins.
		synchronized(lock) {
			// Cleared before the request starts: an answer can come at once (no network) and set it.
			responded = false;
			new Thread(new Runnable(){
				@Override
				public void run() {
					request.send();
				}
			}).start();
			
			try {
				// Wait up to 6 seconds
				// If no notify arrives within 6000 ms, wait returns and responded is still false.
				lock.wait(6000);
			}
			catch (InterruptedException e) {
				Log.e(e.toString(), e.getMessage());
			}
		}
		
		// A timeout is reported as STATUS_ERROR with the fields cleared.
		if(responded == false) {
			versionInfo.setPosition(AppConstants.STATUS_ERROR);
			versionInfo.setSelected(false);
			versionInfo.setName("");
			versionInfo.setEnabled(false);
			versionInfo.setDescription("");
		}
		
		if(versionInfo.getPosition() == AppConstants.NETWORK_DISCONNECTED) {
			// Shown on the main thread, as the check may run on a thread without a Looper.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, this.context.getText(R.string.ERROR_NETWORK_STATUS), Toast.LENGTH_SHORT).show());
		}
		
		return this.versionInfo;
	}
	
	/**
	 * 최신 버전의 앱이 있는지 확인하는 HTTP 요청 객체 생성
	 */
	public void initRequest() {
		String app_version = "";
		
		// If the package lookup fails, an empty versionName is sent.
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app_version = packageInfo.versionName;
		}
		catch(Exception e) {}

		// Request and holder are created only once, so calling this again keeps the existing ones.
		if(request==null) {
			request = new VersionRequest(context, requestCallback, forceRefresh, app_version);
		}
		if(versionInfo==null) {
			versionInfo = new OptionItem();
		}
	}
}

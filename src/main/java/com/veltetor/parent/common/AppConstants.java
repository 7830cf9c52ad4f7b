package com.veltetor.parent.common;

/**
 * Values shared across the app. The network types and the version check statuses share
 * OptionItem.position in AppVersionChecker, so every one of them is distinct.
 */
public class AppConstants {

	/** API server: points at the server stand-in (stubs/) on this machine */
	public static final String SERVER_URL = "http://localhost:18089";
	public static final String TEST_SERVER_URL = "http://localhost:18089";

	/** os parameter of every API request */
	public static final String OS_TYPE = "ANDROID";

	/** 저장 폴더 */
	public static final String FOLDER_NAME = "Parents";
	public static final String PICTURE_FOLDER = "Parents";

	/** 네트워크 상태 */
	public static final int NETWORK_DISCONNECTED = 0;
	public static final int NETWORK_CONNECTED = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_WIFI = 3;

	/** 버전 확인 결과 */
	public static final int STATUS_OK = 10;
	public static final int STATUS_FAILURE = 11;
	public static final int STATUS_ERROR = 12;

	/** PermissionCheckerActivity answers on MainThreadBus */
	public static final Integer RESULT_ALLOWED = 1;
	public static final Integer RESULT_DENIED = 2;

	/** GalleryActivity: request code of the camera and result code of a captured photo */
	public static final int REQUEST_IMAGE_CAPTURE = 100;

	/** 푸시 알림 설정 */
	public static final String PREF_NAME = "parent_preferences";
	public static final String PREF_NOTIFY_MODE = "notify_mode";

	/** 평가하기 (AppRater) */
	public static final String PREFS_NAME = "app_rater";
	public static final String KEY_LAUNCH_COUNT = "launch_count";
	public static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
	public static final String KEY_LAST_SHOWN_TIME = "last_shown_time";
	public static final String KEY_LATER_COUNT = "later_count";
	public static final String KEY_NO_THANKS = "no_thanks";
	public static final String KEY_SHOW_ON_LAUNCH = "show_on_launch";
}

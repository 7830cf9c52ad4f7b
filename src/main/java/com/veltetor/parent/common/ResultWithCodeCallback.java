package com.veltetor.parent.common;

/**
 * Returns a result string, an integer code and a message together.
 */
public interface ResultWithCodeCallback {
	/**
	 * 결과 리턴 콜백
	 * @param result
	 * @param code
	 * @param msg
	 */
	public void onResult(String result, int code, String msg);
}

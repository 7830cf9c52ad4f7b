/*
 * Callback that receives a result as a code and a message string.
 */
package com.veltetor.parent.common;

public interface StringPairListener {
	public void onResult(String code, String message);
}

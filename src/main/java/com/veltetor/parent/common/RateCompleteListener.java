/*
 * Callback that AppRater calls once the rate dialog is answered or skipped.
 */
package com.veltetor.parent.common;

public interface RateCompleteListener {
	public void onComplete();
}

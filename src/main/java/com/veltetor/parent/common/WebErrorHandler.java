package com.veltetor.parent.common;

/**
 * The web screen's answer to the error page's retry button.
 */
public interface WebErrorHandler {
	public void retry();
}

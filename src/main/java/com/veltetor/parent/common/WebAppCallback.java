/*
 * Declares the calls a screen must handle for the page's bridge: back-key handling, downloads,
 * video, popups, the soft keyboard, camera or gallery requests, board and comment uploads, push
 * settings, popup closing and withdrawal.
 */
package com.veltetor.parent.common;

/**
 * What the web page asks of its screen through WebAppInterface.
 */
public interface WebAppCallback {
	/**
	 * BridgeTest shows these two as a pair: after this call, back is sent to the page as
	 * onBackKey(); after restoreUserBackButton, back steps through web history and then closes the
	 * screen.
	 */
	public void setUserBackButton();

	public void restoreUserBackButton();

	public void downloadFile(String contentUrl);

	public void playVideo(String videoPath);

	public void openPopup(String url);

	public void openOutlinkPopup(String url);

	public void openSoftKeyboard();

	public void hideSoftKeyboard();

	public void camera(String type, String param);

	public void uploadBoard(String attachment, String content, long should, long shouldNot, long charge);

	public void uploadBoardComment(String id, String boardId, String parentCommentId, String content, long should, long shouldNot);

	public void savePushSetting(String pushFrom, String pushTo, String pushEnabled, String silentEnabled, String silentFrom, String silentTo);

	public void closePopup();

	public void goWithdrawal(String type);

	public void parentsWithdrawal(String type);
}

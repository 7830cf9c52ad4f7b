/*
 * Bridge exposed to web page script: each @JavascriptInterface method is callable from the page.
 * All of them except showToast forward their arguments to a WebAppCallback, or for retry to a
 * WebErrorHandler. The handlers are set from Java through the two setters, which are not annotated
 * and so are not reachable from script. Until a handler is set, calls that need it are dropped
 * silently.
 */
package com.veltetor.parent.common;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
	Context context;
	WebAppCallback webViewHandler;
	WebErrorHandler webViewErrorHandler;
	
	public WebAppInterface(Context context){
		this.context = context;
	}
	
	/**
	 * WebView invokes these methods on a background thread rather than the UI thread, so handlers
	 * that touch views must switch threads themselves.
	 */
	@JavascriptInterface
	public void setUserBackButton(){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.setUserBackButton();
	}

	@JavascriptInterface
	public void restoreUserBackButton(){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.restoreUserBackButton();
	}

	/**
	 * Needs no handler; the toast uses the context given to the constructor.
	 */
	@JavascriptInterface
	public void showToast(String message) {
		Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
	}
	
	public void setWebViewHandler(WebAppCallback handler){
		this.webViewHandler = handler;
	}

	@JavascriptInterface
	public void downloadFile(String content_url){
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.downloadFile(content_url);
	}
	
	@JavascriptInterface
	public void playVideo(String video_path) {
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.playVideo(video_path);		
	}

	@JavascriptInterface
	public void openPopup(String url){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.openPopup(url);
	}
	
	@JavascriptInterface
	public void openOutlinkPopup(String url){
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.openOutlinkPopup(url);
	}

	@JavascriptInterface
	public void openSoftKeyboard() {
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.openSoftKeyboard();
	}

	@JavascriptInterface
	public void hideSoftKeyboard() {
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.hideSoftKeyboard();
	}

	@JavascriptInterface
	public void camera(String type, String param) {
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.camera(type, param);
	}

	@JavascriptInterface
	public void uploadBoard(final String attachment, final String content, long should, long shouldNot, long charge){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.uploadBoard(attachment, content, should, shouldNot, charge);
	}

	@JavascriptInterface
	public void uploadBoardComment(final String id, final String boardId, final String parentCommentId, final String content, long should,long shouldNot){
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.uploadBoardComment(id, boardId, parentCommentId, content, should, shouldNot);
	}

	/**
	 * Goes to the error handler rather than the main handler, so it still works on an error page
	 * when no WebAppCallback is set.
	 */
	@JavascriptInterface
	public void retry() {
		if(this.webViewErrorHandler == null) {
			return;
		}

		this.webViewErrorHandler.retry();
	}
	
	@JavascriptInterface
	public void pushEnabled(boolean enabled){

	}
	
	@JavascriptInterface
	public void savePushSetting(String push_from, String push_to, String push_enabled, String silent_enabled, String silent_from, String silent_to) {
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.savePushSetting(push_from, push_to, push_enabled, silent_enabled, silent_from, silent_to);
	}

	@JavascriptInterface
	public void closePopup() {
		if(this.webViewHandler == null) {
			return;
		}
		
		this.webViewHandler.closePopup();
	}
	
	public void setWebViewErrorHandler(WebErrorHandler handler){
		this.webViewErrorHandler = handler;
	}

	@JavascriptInterface
	public void goWithdrawal(final String type){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.goWithdrawal(type);
	}
	
	@JavascriptInterface
	public void parentsWithdrawal(final String type){
		if(this.webViewHandler == null) {
			return;
		}

		this.webViewHandler.parentsWithdrawal(type);
	}
}

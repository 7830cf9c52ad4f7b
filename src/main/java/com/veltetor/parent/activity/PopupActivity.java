package com.veltetor.parent.activity;

import android.app.ProgressDialog;

/**
 * The popup web screen: MainActivity's web view and bridge on the page openPopup gave it, with
 * the popup's own dialogs. closePopup closes it. It shows no rating prompt and runs no version
 * check.
 */
public class PopupActivity extends MainActivity {

    @Override
    protected void showRatingPrompt() {
    }

    @Override
    protected ProgressDialog createWaitDialog() {
        return new PopupLoadingDialog(this, this);
    }

    @Override
    protected ProgressDialog createProgressDialog() {
        return new PopupWaitingDialog(this, this);
    }

    @Override
    public void closePopup() {
        finish();
    }
}

/*
 * Progress dialog built on the given context that keeps, in a package-visible field, the
 * PopupActivity it belongs to.
 */
package com.veltetor.parent.activity;

import android.app.ProgressDialog;
import android.content.Context;

class PopupLoadingDialog extends ProgressDialog {
    final PopupActivity activity;

    PopupLoadingDialog(PopupActivity inActivity, Context inContext) {
        super(inContext);
        this.activity = inActivity;
    }

    // Back key does not dismiss the dialog
    @Override
    public void onBackPressed() {
    }

}

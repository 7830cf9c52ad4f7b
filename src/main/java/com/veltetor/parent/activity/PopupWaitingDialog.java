/*
 * Progress dialog built on the given context that stores its owning PopupActivity in a
 * package-visible field.
 */
package com.veltetor.parent.activity;

import android.app.ProgressDialog;
import android.content.Context;

class PopupWaitingDialog extends ProgressDialog {
    final PopupActivity activity;

    PopupWaitingDialog(PopupActivity inActivity, Context inContext) {
        super(inContext);
        this.activity = inActivity;
    }

    // Back key does not dismiss the dialog
    @Override
    public void onBackPressed() {
    }

}

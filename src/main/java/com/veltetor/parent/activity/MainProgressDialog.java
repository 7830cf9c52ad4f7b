/*
 * A ProgressDialog for MainActivity that ignores the back key, so back cannot cancel it while it
 * shows; it keeps a reference to the owning activity.
 */
package com.veltetor.parent.activity;

import android.app.ProgressDialog;
import android.content.Context;

class MainProgressDialog extends ProgressDialog {
    final MainActivity activity;
    MainProgressDialog(final MainActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}

/*
 * Progress dialog whose empty onBackPressed override means the back key never closes it.
 */
package com.veltetor.parent.activity;

import android.app.ProgressDialog;
import android.content.Context;

class BlockingProgressDialog extends ProgressDialog {
    final HandlingPictureActivity activity;

    BlockingProgressDialog(HandlingPictureActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
    }
}

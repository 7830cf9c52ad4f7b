/*
 * An activity that closes itself as soon as it is created and shows nothing.
 */
package com.veltetor.parent.activity;

import android.app.Activity;
import android.os.Bundle;

public class AvoidSmartManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}

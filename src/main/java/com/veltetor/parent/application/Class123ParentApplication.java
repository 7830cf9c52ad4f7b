/*
 * Application entry point that, on process start, sets up the HTTP layer and the static utilities
 * the rest of the app reads. onCreate runs init, which sets up the cookie store and then
 * configures the HTTP helper with the application. It then hands the application to StringUtils
 * and FileUtils.
 */
package com.veltetor.parent.application;

import androidx.multidex.MultiDexApplication;

import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.base.utils.StringUtils;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.network.AsyncHttpHelper;
import com.veltetor.parent.network.CookieStoreHolder;

@SuppressWarnings("all")
public class Class123ParentApplication extends MultiDexApplication {

    /*************************************************************************************
     * override Methods
     *************************************************************************************/
    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    /*************************************************************************************
     * Initialize Methods
     *************************************************************************************/
    private void init() {
        initApplication();
    }

    private void initApplication() {
        // Include that cookie store configure features
        CookieStoreHolder.init(this);
        // Include that configure features
        AsyncHttpHelper.configure(this);

        initUtils();
    }

    /**
     * StringUtils.getString and the FileUtils storage and authority calls read the static fields
     * set here, so they work only after onCreate has run.
     */
    private void initUtils() {
        StringUtils.setApplication(this);
        // The package name given here also builds the provider authority, e.g.
        // "com.veltetor.parent.provider".
        FileUtils.init(this, "com.veltetor.parent", AppConstants.FOLDER_NAME);
    }
}

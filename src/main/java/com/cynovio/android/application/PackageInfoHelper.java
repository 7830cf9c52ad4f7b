/*
 * Static lookups of the running app's own package data: display label, package name, version code
 * and version name. Each lookup passes the context's own package name to PackageManager. A
 * NameNotFoundException is printed and turned into null, or 0 for the version code, so callers
 * must check for those results.
 */
package com.cynovio.android.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PackageInfoHelper {
    private PackageInfoHelper() {
    }

    /**
     * Flags 0 ask for the basic ApplicationInfo with no optional fields, which is all the label
     * lookup in getAppName needs.
     */
    @Nullable
    private static ApplicationInfo getApplicationInfo(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        ApplicationInfo result;
        try {
            result = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Nullable
    public static String getAppName(@NonNull Context context) {
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo == null)
            return null;

        PackageManager pm = context.getPackageManager();
        CharSequence label = pm.getApplicationLabel(applicationInfo);
        return label.toString();
    }

    /**
     * GET_SIGNATURES also fills signature data into the result, though the version getters below
     * read only versionCode and versionName.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo;
    }

    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * Returns 0 when the lookup fails, so a 0 result may mean the package could not be read.
     */
    public static int getVersionCode(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null)
            return 0;

        return packageInfo.versionCode;
    }

    @Nullable
    public static String getVersionName(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null)
            return null;

        return packageInfo.versionName;
    }
}

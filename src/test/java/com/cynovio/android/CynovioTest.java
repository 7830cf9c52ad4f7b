/*
 * Checks two helpers under Robolectric. Logger writes to the Android log, which ShadowLog
 * captures, only at or above its static threshold and with a "[CYNOVIO] " prefix.
 * PackageInfoHelper reads the name, package and version from the app's own package info.
 */
package com.cynovio.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.application.PackageInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CynovioTest {

    @Test
    public void logPrintsPrefixedMessagesAtOrAboveThreshold() {
        Logger.info("T", "info");          // below the default WARN threshold
        Logger.warn("T", "warn");
        // The threshold is static, so finally puts it back to WARN; without that, a failure here
        // would leave VERBOSE on for later tests.
        Logger.setLevel(Log.VERBOSE);
        try {
            Logger.verbose("T", "verbose");
        } finally {
            Logger.setLevel(Log.WARN);
        }
        Logger.error("T", "error");         // WARN again: still printed

        List<LogItem> logs = ShadowLog.getLogsForTag("T");
        // There are three entries, warn, verbose and error; the info call at the start was
        // dropped.
        assertEquals(3, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("[CYNOVIO] warn", logs.get(0).msg);
        assertEquals("[CYNOVIO] verbose", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
    }

    @Test
    public void packageInfoComesFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Parents", PackageInfoHelper.getAppName(context));
        assertEquals("com.veltetor.parent", PackageInfoHelper.getPackageName(context));
        assertEquals(63, PackageInfoHelper.getVersionCode(context));
        assertEquals("1.5.1", PackageInfoHelper.getVersionName(context));
    }
}

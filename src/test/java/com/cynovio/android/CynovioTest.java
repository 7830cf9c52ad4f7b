package com.cynovio.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.application.b_2;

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
        a_2.f("T", "info");          // below the default WARN threshold
        a_2.n("T", "warn");
        a_2.k(Log.VERBOSE);
        try {
            a_2.l("T", "verbose");
        } finally {
            a_2.k(Log.WARN);
        }
        a_2.c("T", "error");         // WARN again: still printed

        List<LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(3, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("[CYNOVIO] warn", logs.get(0).msg);
        assertEquals("[CYNOVIO] verbose", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
    }

    @Test
    public void packageInfoComesFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Parents", b_2.a(context));
        assertEquals("com.veltetor.parent", b_2.c(context));
        assertEquals(63, b_2.d(context));
        assertEquals("1.5.1", b_2.e(context));
    }
}

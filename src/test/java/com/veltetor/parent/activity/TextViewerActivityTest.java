/*
 * Robolectric test of TextViewerActivity, opened through its static start method, and of its back
 * button, which ClickThrottle limits. open() takes the intent start() sent from the application's
 * shadow, builds the viewer from it and returns the viewer's data binding.
 */
package com.veltetor.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.bradazo.parent.R;
import com.veltetor.parent.databinding.TextViewerActivityBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {

    private static TextViewerActivityBinding open(String title, String content) {
        // A plain Activity serves as the caller, so start() is exercised just as another screen
        // would use it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity.start(caller, title, content);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // findBinding works from any view inside the bound layout. The title view is used here.
        return DataBindingUtil.findBinding(viewer.findViewById(R.id.titleTv));
    }

    private static boolean finishing(TextViewerActivityBinding binding) {
        // The binding root's context is the viewer activity itself.
        return ((Activity) binding.getRoot().getContext()).isFinishing();
    }

    @Test
    public void showsTitleAndContentAndBackClosesOncePerHalfSecond() throws Exception {
        TextViewerActivityBinding first = open("Notice", "Line 1\nLine 2");
        // Both viewers are opened before any tap, so the two taps fall within 500 ms of each
        // other.
        TextViewerActivityBinding second = open("Terms", "Text");
        assertEquals("Notice", first.titleTv.getText().toString());
        assertEquals("Line 1\nLine 2", first.contentTv.getText().toString());

        Thread.sleep(600); // ClickThrottle's last click is static (real clock): let an earlier test's lapse
        first.backBtn.performClick();
        assertTrue(finishing(first));
        second.backBtn.performClick(); // within 500 ms of the first tap
        // The second tap is throttled, so its screen stays open.
        assertFalse(finishing(second));
    }
}

/*
 * Exercises AppRater through its dialog and the SharedPreferences it writes under PREFS_NAME. Each
 * test gets a fresh activity and rater, tunes the rater's thresholds, and backdates stored
 * timestamps to simulate days passing. It then checks when show() opens a dialog, what each button
 * records and how often the callback fires. Clicks are followed by draining the main looper, so
 * work the click posts has run before the assertions.
 */
package com.veltetor.parent.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	/**
	 * One day in milliseconds, used to backdate KEY_LAST_SHOWN_TIME and KEY_FIRST_LAUNCH_TIME.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences prefs = activity.getSharedPreferences(AppConstants.PREFS_NAME, 0);
	private final AppRater rater = new AppRater(activity);
	private int callbacks;

	{
		// The instance initializer runs after the field initializers, so rater already exists
		// here. The counts asserted below match one callback per button click and one per show()
		// that opens nothing, and none when a dialog opens.
		rater.setCallback(() -> callbacks++);
	}

	/** Runs show() and returns the dialog it opened, or null. */
	private AlertDialog show() {
		// Comparing the shown-dialog count before and after tells whether this call opened a
		// dialog. The latest alert dialog alone could be left over from an earlier call.
		int shown = ShadowDialog.getShownDialogs().size();
		rater.show(activity);
		return ShadowDialog.getShownDialogs().size() > shown ? ShadowAlertDialog.getLatestAlertDialog() : null;
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs whatever the click posted to the main looper, such as preference writes, the
		// callback or a started activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchShowsDialogLaterCountsUpToMaxShows() {
		rater.setMaxShows(2);
		AlertDialog dialog = show();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals("Rate the app", shadow.getTitle().toString());
		assertEquals("If you enjoy the app, please take a moment to rate it.", shadow.getMessage().toString());
		assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The first show stores a launch count of 0, not 1, and still opens the dialog under the
		// default thresholds.
		assertEquals(0, prefs.getLong(AppConstants.KEY_LAUNCH_COUNT, -1));
		assertEquals(0, callbacks);

		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, prefs.getLong(AppConstants.KEY_LATER_COUNT, 0));
		assertEquals(1, callbacks);

		// Once the launch minimum is met, the reminder gap is what still blocks the next show.
		// Backdating the last-shown time by 4 days is enough to lift it.
		rater.setMinLaunches(1);
		assertNull(show()); // within the reminder days
		prefs.edit().putLong(AppConstants.KEY_LAST_SHOWN_TIME, System.currentTimeMillis() - 4 * DAY).commit();
		click(show(), AlertDialog.BUTTON_NEUTRAL);
		prefs.edit().putLong(AppConstants.KEY_LAST_SHOWN_TIME, System.currentTimeMillis() - 4 * DAY).commit();
		assertNull(show()); // two "later"s reach maxShows
		// The 4 callbacks are two Later clicks plus the two shows that opened nothing.
		assertEquals(4, callbacks);
	}

	@Test
	public void noThanksAndRateStopForGoodRateOpensTheStore() {
		// With activity checking on, startActivity throws for an intent that nothing resolves. At
		// first only the web URI resolves, so the rater has to fall back to it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.veltetor.parent"));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltetor.parent"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		rater.setMinLaunches(1);

		click(show(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean(AppConstants.KEY_NO_THANKS, false));
		// Removing the last-shown time rules out the reminder gap, so the null that follows comes
		// from the no-thanks flag alone.
		prefs.edit().remove(AppConstants.KEY_LAST_SHOWN_TIME).commit();
		assertNull(show());

		prefs.edit().clear().commit();
		click(show(), AlertDialog.BUTTON_POSITIVE); // no store app: the web page
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
		prefs.edit().clear().commit();
		// Once the market URI resolves as well, Rate now opens it in preference to the web page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		click(show(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
		prefs.edit().remove(AppConstants.KEY_LAST_SHOWN_TIME).commit();
		// After Rate now, with the gap cleared, nothing opens, so rating also ends the prompt for
		// good.
		assertNull(show());
		// Three clicks plus two shows that opened nothing.
		assertEquals(5, callbacks);
	}

	@Test
	public void dayIntervalWaitsIntervalDaysFromFirstLaunch() {
		// With the day interval on, the gate is the time since KEY_FIRST_LAUNCH_TIME: 6 of 7 days
		// opens nothing, while 8 days opens the dialog.
		rater.setUseDayInterval(true);
		rater.setIntervalDays(7);
		prefs.edit().putLong(AppConstants.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis() - 6 * DAY).commit();
		assertNull(show());
		prefs.edit().putLong(AppConstants.KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis() - 8 * DAY).commit();
		assertTrue(show().isShowing());
		// Only the first, empty show called back; the open dialog has not answered yet.
		assertEquals(1, callbacks);
	}
}

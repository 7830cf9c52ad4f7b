/*
 * Robolectric tests that pin the string and file helpers, ClickThrottle timing and the image file
 * name format, each with example values. fileRules uses the device storage, creates a photo in the
 * public folder and names it through both a FileProvider Uri and a file Uri. It then deletes that
 * folder recursively and clears a nested cache folder.
 */
package com.veltetor.parent.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.veltetor.parent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void stringRules() {
		assertEquals("1,234,567", StringUtils.formatCount(1234567));
		// With a limit of 100, 99 comes out as "99+". With a limit of 99, it stays "99".
		assertEquals("99+", StringUtils.formatLimited(99, 100));
		assertEquals("99", StringUtils.formatLimited(99, 99));
		// Only one of the two trailing newlines is removed.
		assertEquals("a\n", StringUtils.removeTrailingNewline("a\n\n"));
		assertEquals("a\nb", StringUtils.collapseDoubleNewlines("a\n\n\n\nb"));
		// A line holding only a zero-width space counts as blank and is removed.
		assertEquals("a\nb", StringUtils.normalizeText("a\n\u200b\nb"));
		assertEquals("a\nb", StringUtils.collapseNewlineSpaces("a\n \n \nb"));
		assertEquals("a b", StringUtils.replaceNewlinesWithSpace("a\nb"));
		// Each run of one whitespace character shrinks to a single one: "\n\n" to "\n" and "\t\t"
		// to "\t". The newline after the tabs stays.
		assertEquals("\n\t\n", StringUtils.collapseWhitespace("\n\n\t\t\n"));
		// Null input gives an empty string, not an exception.
		assertEquals("", StringUtils.removeTrailingNewline(null));
		// "책" gives true and "가" false. Latin text gives false.
		assertTrue(StringUtils.hasBatchim("책"));
		assertFalse(StringUtils.hasBatchim("가"));
		assertFalse(StringUtils.hasBatchim("book"));
		// Form-style encoding: a space becomes "+" and "&" becomes "%26".
		assertEquals("a+b%26", StringUtils.urlEncode("a b&"));
		assertEquals("a\u00a0b", StringUtils.replaceSpacesWithNbsp("a b"));
		// The string resource resolves without a Context argument.
		assertEquals("Parents", StringUtils.getString(com.bradazo.parent.R.string.APP_NAME));
	}

	@Test
	public void fileRules() throws Exception {
		// The folder follows the extension: jpg goes to Pictures and mp4 to Movies. Any other
		// extension, or none at all, goes to Downloads.
		assertEquals(Environment.DIRECTORY_PICTURES, FileUtils.getDirectoryName("a.jpg"));
		assertEquals(Environment.DIRECTORY_MOVIES, FileUtils.getDirectoryName("a.mp4"));
		assertEquals(Environment.DIRECTORY_DOWNLOADS, FileUtils.getDirectoryName("a.pdf"));
		assertEquals(Environment.DIRECTORY_DOWNLOADS, FileUtils.getDirectoryName("README"));

		TestSupport.useDeviceStorage();
		// getStorageFile returns the folder, and the photo is created inside it.
		File dir = FileUtils.getStorageFile(FileUtils.StorageDir.PUBLIC, "photo.jpg");
		File photo = new File(dir, "photo.jpg");
		assertTrue(photo.createNewFile());
		Uri content = FileProvider.getUriForFile(app, FileUtils.getProviderAuthority(), photo);
		// with a trailing slash only the provider's cursor (DISPLAY_NAME) can name the file
		assertEquals("photo.jpg", FileUtils.getFileName(app.getContentResolver(), Uri.parse(content + "/")));
		// For a file Uri, the name comes from the path itself.
		assertEquals("photo.jpg", FileUtils.getFileName(app.getContentResolver(), Uri.fromFile(photo)));
		// Returns true when the folder and its contents are gone.
		assertTrue(FileUtils.deleteRecursive(dir));
		assertFalse(dir.exists());

		File nested = new File(app.getCacheDir(), "a/b");
		assertTrue(nested.mkdirs() && new File(nested, "c.jpg").createNewFile());
		// Clearing the cache removes nested folders, not only top-level files.
		FileUtils.clearCache(app);
		assertFalse(new File(app.getCacheDir(), "a").exists());
	}

	@Test
	public void clickThrottleIgnoresClicksWithinHalfASecondOfTheLastAccepted() throws Exception {
		Thread.sleep(600); // the last accepted click is static (real clock): let an earlier test's lapse
		assertFalse(ClickThrottle.isRapidClick());
		// A second call right after an accepted click counts as rapid.
		assertTrue(ClickThrottle.isRapidClick());
		Thread.sleep(200);
		// 200 ms later it is still inside the 500 ms window.
		assertTrue(ClickThrottle.isRapidClick());
		Thread.sleep(400); // 600 ms after the accepted click: ignored clicks did not move it
		assertFalse(ClickThrottle.isRapidClick());
	}

	@Test
	public void imageFileNameIsTheTimeToTheMillisecond() {
		// The name is eight digits starting with 20, an underscore, six digits, an underscore,
		// three digits and ".jpg".
		assertTrue(ImageFileNameGenerator.generateName().matches("20\\d{6}_\\d{6}_\\d{3}\\.jpg"));
	}
}

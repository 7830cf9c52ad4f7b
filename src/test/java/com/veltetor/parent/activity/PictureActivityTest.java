/*
 * Robolectric tests of PictureActivity, which gets a photo from the camera or gallery and hands it
 * to HandlingPictureActivity. setUp calls TestSupport.useDeviceStorage and starts the screen with
 * cid, uid and imageUrl extras. Each test then sets permissions and drives the
 * PermissionCheckerActivity that TestSupport.checker returns. assertOpensDecoration checks that
 * the next started activity is the decoration screen carrying the file path and the same three
 * extras. The cases cover prompt-free grants, denial through the dialog, an interrupted request,
 * process death during capture, the app-settings round trip, and gallery picks from MediaStore or
 * a FileProvider.
 */
package com.veltetor.parent.activity;

import static com.veltetor.parent.TestSupport.checker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.bradazo.parent.R;
import com.veltetor.parent.TestSupport;
import com.veltetor.parent.base.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The permission flow and the photo screen, from the screen's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    /**
     * The three media-read permissions plus CAMERA. Tests grant all of them when the checker
     * should pass without asking.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    private PictureActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.useDeviceStorage();
        Intent intent = new Intent(app, PictureActivity.class)
                .putExtra("cid", "c1").putExtra("uid", "u1").putExtra("imageUrl", "http://localhost/me.png");
        activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    private void assertOpensDecoration(String filePath) {
        // getNextStartedActivity removes the intent from the queue. Callers that need the path
        // first use peekNextStartedActivity, which leaves it for this check.
        Intent handling = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandlingPictureActivity.class.getName(), handling.getComponent().getClassName());
        assertEquals(filePath, handling.getStringExtra("filePath"));
        assertEquals("c1", handling.getStringExtra("cid"));
        assertEquals("u1", handling.getStringExtra("uid"));
        assertEquals("http://localhost/me.png", handling.getStringExtra("imageUrl"));
    }

    @Test
    public void grantedWithoutPromptThenCameraCaptureOpensDecoration() {
        // With everything granted before the check, the checker requests nothing and finishes
        // itself, and PictureActivity stays open.
        shadowOf(app).grantPermissions(PERMISSIONS);
        PermissionCheckerActivity checker = checker(activity);
        // CAMERA is among the permissions sent to the checker in the permissionList extra.
        assertTrue(checker.getIntent().getStringArrayListExtra("permissionList").contains(Manifest.permission.CAMERA));
        assertNull(shadowOf(checker).getLastRequestedPermission());
        assertTrue(checker.isFinishing());
        assertFalse(activity.isFinishing());

        // The intent from TestSupport.capture carries the file Uri the camera is told to write to,
        // in EXTRA_OUTPUT.
        Intent capture = TestSupport.capture(activity, R.id.camera_btn);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The result has null data, so the screen must find the photo through the output location
        // it gave the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent handling = shadowOf(activity).peekNextStartedActivity();
        String path = handling.getStringExtra("filePath");
        // The path handed on ends with the output Uri's last segment, so it names the same file.
        assertTrue(path, path.endsWith(output.getLastPathSegment()));
        // The captured photo's path is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertOpensDecoration(path);
    }

    @Test
    public void deniedThroughTheDialogClosesTheScreen() {
        PermissionCheckerActivity checker = checker(activity);
        AlertDialog dialog = TestSupport.denyAll(checker);
        // The dialog message is the camera explanation and the settings hint, separated by a blank
        // line.
        assertEquals(app.getString(R.string.PERMISSION_INFO_WOW_CAMERA) + "\n\n" + app.getString(R.string.PERMISSION_INFO_SETTING),
                shadowOf(dialog).getMessage().toString());
        // The negative button closes the checker, shows the camera warning toast and closes
        // PictureActivity too.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(checker.isFinishing());
        assertEquals(app.getString(R.string.PERMISSION_WARN_WOW_CAMERA), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interruptedRequestCountsAsDenied() {
        // Empty result arrays are what an interrupted request delivers, and they are handled like
        // a denial.
        checker(activity).onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.PERMISSION_WARN_WOW_CAMERA), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureSurvivesTheProcessBeingKilled() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A second screen takes the capture and saves its state, standing in for a process killed
        // while the camera app is open.
        ActivityController<PictureActivity> killed = Robolectric.buildActivity(PictureActivity.class, activity.getIntent()).setup();
        checker(killed.get());
        Uri output = TestSupport.capture(killed.get(), R.id.camera_btn).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        killed.saveInstanceState(state);

        // Rebuilt from the saved state only, this instance must still know where the photo was
        // written.
        activity = Robolectric.buildActivity(PictureActivity.class, activity.getIntent()).setup(state).get();
        checker(activity);
        // Request code 1 is the one the capture result uses in this test, sent with no data.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        String path = shadowOf(activity).peekNextStartedActivity().getStringExtra("filePath");
        assertTrue(path, path.endsWith(output.getLastPathSegment()));
        assertOpensDecoration(path);
    }

    @Test
    public void settingsButtonOpensAppSettingsAndComingBackRechecks() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        checker(activity);
        // CAMERA is withdrawn after the first check. installCamera gives the capture intent an app
        // to resolve, and the camera button then opens the checker again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TestSupport.installCamera(app);
        activity.findViewById(R.id.camera_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<PermissionCheckerActivity> controller = Robolectric.buildActivity(PermissionCheckerActivity.class, intent).setup();
        // A denied CAMERA result shows the dialog. Its positive button leads to the app settings.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.veltetor.parent", settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming stands in for coming back from settings. With CAMERA now granted,
        // the checker finishes and PictureActivity launches the capture.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickedPhotoOpensDecorationWithItsExtras() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        checker(activity);
        activity.findViewById(R.id.gallery_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "5.jpg");
        // Inserting the row makes the MediaStore shadow assign a DATA path. That path is read back
        // as the value the decoration screen must receive.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor cursor = app.getContentResolver().query(picked, null, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        // The gallery result carries only the content Uri. The screen resolves it to the DATA
        // path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertOpensDecoration(path);

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureFromAProviderWithoutFilePathsIsCopied() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        checker(activity);
        // getStorageFile returns a folder, and the shared file is made inside it.
        File shared = new File(FileUtils.getStorageFile(FileUtils.StorageDir.PUBLIC, "6.jpg"), "6.jpg");
        Files.write(shared.toPath(), new byte[]{1, 2, 3});
        Uri picked = FileProvider.getUriForFile(app, FileUtils.getProviderAuthority(), shared);

        // Request code 2 is the gallery result here. A FileProvider Uri has no DATA path, so the
        // screen copies the content. The byte compare proves the copy matches.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        String path = shadowOf(activity).peekNextStartedActivity().getStringExtra("filePath");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(path)));
        assertOpensDecoration(path);
    }
}

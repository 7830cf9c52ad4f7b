/*
 * Tests GalleryActivity as a picker. setUp inserts four image rows into the MediaStore provider on
 * device-like shared storage. The helpers start the gallery with a maxCount, with or without the
 * media and camera permissions granted, tap grid cells by position, read the adapter's ContentInfo
 * items and the header label, and press select to read back the result. Each test runs the
 * permission checker the gallery started before touching the grid.
 */
package com.veltetor.parent.activity;

import static com.veltetor.parent.TestSupport.checker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bradazo.parent.R;
import com.veltetor.parent.TestSupport;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.model.ContentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gallery, started for a result with "maxCount" as a caller starts it, on MediaStore rows the
 * test gives the content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** the image files, newest first, as the gallery lists them */
    private final List<String> paths = new ArrayList<>();
    private GalleryActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.useDeviceStorage();
        // Each row's DATA path is put at the front, so after the loop paths holds d, c, b, a,
        // which matches the grid order index for index.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                paths.add(0, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        }
    }

    /**
     * When granted is false nothing is granted, so the checker has to ask the system, and the
     * denial test answers with denyAll.
     */
    private void start(int maxCount, boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("maxCount", maxCount);
        activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gallery_gridview);
    }

    /**
     * performItemClick with a null view passes the index as both position and id to the gallery's
     * item listener.
     */
    private void tap(int index) {
        grid.performItemClick(null, index, index);
    }

    /**
     * In these tests, isRead marks a selected item, getCount holds its selection number and
     * getDate returns its file path.
     */
    private ContentInfo item(int index) {
        return (ContentInfo) grid.getAdapter().getItem(index);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.board_gallery_header_back_btn)).getText().toString();
    }

    /**
     * Pressing select sets RESULT_OK with the chosen paths under "filePathList".
     */
    private List<String> selectResult() {
        activity.findViewById(R.id.board_gallery_header_select_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("filePathList");
    }

    @Test
    public void singleSelectionMovesWithTheTap() {
        start(1, true);
        checker(activity);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(paths.get(0), item(0).getDate());

        // With maxCount 1, a tap moves the single selection: after tapping 0 and then 2, only item
        // 2 is marked, select becomes visible and the label stays empty.
        tap(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_gallery_header_select_btn).getVisibility());
        tap(2);
        assertFalse(item(0).isRead());
        assertTrue(item(2).isRead());
        assertEquals("", label());
        // getView builds cell 2 afresh, so its check mark reflects the item's current state.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.board_gallery_item_checked).getVisibility());

        assertEquals(Arrays.asList(paths.get(2)), selectResult());
    }

    @Test
    public void multiSelectionNumbersRenumbersAndKeepsOrder() {
        start(3, true);
        checker(activity);
        // With maxCount 3, taps on 3, 0 and 1 take numbers 1, 2 and 3; the fourth tap, on 2, is
        // refused because the limit is reached, and the label shows the count 3.
        tap(3);
        tap(0);
        tap(1);
        tap(2);
        assertFalse(item(2).isRead());
        assertEquals(app.getString(R.string.SELECTED_ITEM_COUNT).replace("{count}", "3"), label());

        // Unselecting 0, which held number 2, renumbers the rest: item 3 keeps 1 and item 1 drops
        // from 3 to 2, which frees the slot that item 2 then takes as number 3.
        tap(0);
        assertEquals(1, item(3).getCount());
        assertEquals(2, item(1).getCount());
        tap(2);
        assertEquals(3, item(2).getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("3", ((TextView) cell.findViewById(R.id.board_gallery_item_checked_num)).getText().toString());

        // The result lists paths in selection-number order, items 3, 1 and 2, not in grid order.
        assertEquals(Arrays.asList(paths.get(3), paths.get(1), paths.get(2)), selectResult());
    }

    @Test
    public void backClearsTheSelectionThenLeaves() {
        start(3, true);
        checker(activity);
        tap(0);
        tap(1);
        // The first back press clears every selection, empties the label, hides select and keeps
        // the screen open; the second press finishes it.
        activity.onBackPressed();
        assertFalse(item(0).isRead() || item(1).isRead());
        assertEquals("", label());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.board_gallery_header_select_btn).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraCaptureReturnsItsUri() {
        start(1, true);
        checker(activity);
        Intent capture = TestSupport.capture(activity, R.id.board_gallery_header_camera_btn);

        // The camera's OK result carries no data, so the gallery returns the output Uri it gave
        // the camera, with REQUEST_IMAGE_CAPTURE as the result code, then finishes and hands one
        // path to the media scanner.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(AppConstants.REQUEST_IMAGE_CAPTURE, shadowOf(activity).getResultCode());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void deniedMediaPermissionWarnsAndCloses() {
        start(1, false);
        // Denying every requested permission brings up a dialog; its negative button is pressed,
        // and the main looper is idled so that anything the click posted runs before the checks.
        TestSupport.denyAll(checker(activity)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.PERMISSION_WARN_GALLERY), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

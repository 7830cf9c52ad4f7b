/*
 * Robolectric tests of the decoration screen. setUp grants the media-read permissions, writes a
 * 400×300 JPEG and a 20×20 PNG into the app's files folder, and starts HandlingPictureActivity
 * with the picture path, cid, uid and the PNG's file URI as imageUrl. start() runs
 * TestSupport.checker on a screen that is still open, then waits for the loading dialog to close,
 * so every test begins with overlay 1 in place. Helpers click views, read the selected thumbnail
 * from its background colour, and send swipes to the picture view. The tests check picture fit,
 * overlay changes, captions, saving through MediaStore, and refusal of missing or undecodable
 * files.
 */
package com.veltetor.parent.activity;

import static com.veltetor.parent.TestSupport.await;
import static com.veltetor.parent.TestSupport.checker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradazo.parent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The decoration screen, started as PictureActivity starts it, on a picture the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlingPictureActivityTest {
    /**
     * Thumbnail ids in display order: index i holds overlay number i + 1, which selected()
     * returns. The 11 entries make the wrap-around checks go from 11 to 1 and back.
     */
    private static final int[] THUMBNAILS = {R.id.overlay1, R.id.overlay2, R.id.overlay3, R.id.overlay4, R.id.overlay5,
            R.id.overlay6, R.id.overlay7, R.id.overlay8, R.id.overlay9, R.id.overlay10, R.id.overlay11};
    private final Application app = RuntimeEnvironment.getApplication();
    private File picture;
    /**
     * Replaced on every start() call, so a test that restarts the screen checks the newest
     * instance.
     */
    private HandlingPictureActivity activity;

    @Before
    public void setUp() throws Exception {
        // Granted before start(), which runs the permission checker right after setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        picture = new File(app.getFilesDir(), "photo.jpg");
        File avatar = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture); FileOutputStream avatarOut = new FileOutputStream(avatar)) {
            // The 400×300 size gives the 4:3 ratio that the box-size checks use and the pixel size
            // the saved picture must keep.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The avatar is a local file and its file URI is passed as imageUrl, so the avatar
            // load reads from app storage.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatarOut);
        }
        start(new Intent().putExtra("filePath", picture.getPath()).putExtra("cid", "c1").putExtra("uid", "u1")
                .putExtra("imageUrl", avatar.toURI().toString()));
    }

    private void start(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(HandlingPictureActivity.class, intent.setClass(app, HandlingPictureActivity.class)).setup().get();
        // A screen that finished during onCreate, as with a missing file, shows no loading dialog,
        // so the dialog wait would have nothing to wait on.
        if (!activity.isFinishing()) {
            checker(activity);
            // the avatar image loads in the background, then overlay 1 shows
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The selected thumbnail's number; its background marks it. */
    private int selected() {
        int found = 0;
        for (int i = 0; i < THUMBNAILS.length; i++) {
            // 0xFF333333 (opaque dark grey) marks the selected thumbnail. The cast assumes every
            // thumbnail's background is a ColorDrawable.
            if (((ColorDrawable) activity.findViewById(THUMBNAILS[i]).getBackground()).getColor() == 0xFF333333) {
                // Fails as soon as a second thumbnail carries the mark, so exactly one may be
                // selected.
                assertEquals(0, found);
                found = i + 1;
            }
        }
        // Returns 0 when no thumbnail is marked, which no test expects.
        return found;
    }

    private void swipe(float fromX, float toX) {
        View view = activity.findViewById(R.id.picture);
        // Down, move and up share the down time t and are spaced 20 ms apart at y = 100. The move
        // lands halfway, so swipe(300, 50) goes 300 → 175 → 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void pictureFitsAndOverlaysChangeByThumbnailArrowAndSwipe() {
        assertNotNull(((ImageView) activity.findViewById(R.id.picture)).getDrawable());
        ViewGroup.LayoutParams box = activity.findViewById(R.id.image_layout).getLayoutParams();
        // The image box keeps the picture's 4:3 ratio, with a tolerance of 1 for integer rounding.
        // For example, a height of 600 needs a width of 800.
        assertEquals(400 * box.height / 300, box.width, 1);
        assertNotNull(((ImageView) activity.findViewById(R.id.overlay)).getDrawable());
        assertEquals(1, selected());

        click(R.id.overlay5);
        assertEquals(5, selected());
        // The right arrow moves to the next overlay, 5 → 6.
        click(R.id.slider_right);
        assertEquals(6, selected());
        // Once overlay 6 is selected, the view with id left is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left).getVisibility());
        click(R.id.overlay11);
        // The right arrow wraps from the last overlay, 11, to the first. The left arrow then wraps
        // from 1 back to 11.
        click(R.id.slider_right);
        assertEquals(1, selected());
        click(R.id.slider_left);
        assertEquals(11, selected());

        // A leftward swipe (300 → 50) acts as the right arrow and wraps 11 → 1. A rightward swipe
        // goes back to 11.
        swipe(300, 50);
        assertEquals(1, selected());
        swipe(50, 300);
        assertEquals(11, selected());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFrameLeavesRoomForTheControlsBeside() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams frame = activity.findViewById(R.id.frame_layout).getLayoutParams();
        // In landscape the frame takes the full screen height but leaves 140 dp of width for the
        // controls beside it.
        assertEquals(screen.widthPixels - activity.dpToPx(140), frame.width);
        assertEquals(screen.heightPixels, frame.height);
        ViewGroup.LayoutParams box = activity.findViewById(R.id.image_layout).getLayoutParams();
        // The picture box still keeps 4:3 inside the narrower frame.
        assertEquals(400 * box.height / 300, box.width, 1);
    }

    @Test
    public void captionOnTheTitleOverlay() {
        // The write button is hidden until the title overlay, number 11, is chosen. Choosing it
        // also opens the text entry.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.write).getVisibility());
        click(R.id.overlay11);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.write).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_layout).getVisibility());

        EditText input = activity.findViewById(R.id.inputText);
        input.setText("Picnic day");
        // Saving copies the entered text into titleText and hides the entry layout.
        click(R.id.inputTextSave);
        assertEquals("Picnic day", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_layout).getVisibility());

        // Reopening the entry shows the saved caption. Cancel then discards the edit, and the
        // title keeps the saved text.
        click(R.id.write);
        assertEquals("Picnic day", input.getText().toString());
        input.setText("Other");
        click(R.id.inputTextCancel);
        assertEquals("Picnic day", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void savedAsJpegThroughMediaStore() throws Exception {
        click(R.id.overlay3);
        click(R.id.save);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Saving first asks for confirmation. Nothing is written until the positive button is
        // pressed.
        assertEquals(app.getString(R.string.CONFIRM_SAVE_PICTURE), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button, so the toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.PHOTO_SAVED), ShadowToast.getTextOfLatestToast());

        Uri saved;
        // Exactly one row is expected, so MediaStore must start each test empty.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            String folder = row.getString(row.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));
            // The assert message shows the actual folder if it is not under Pictures/Parents.
            assertTrue(folder, folder.startsWith("Pictures/Parents"));
            saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/jpeg", options.outMimeType);
            // The saved image keeps the source picture's 400×300 pixel size, not the on-screen box
            // size.
            assertEquals(400, bitmap.getWidth());
            assertEquals(300, bitmap.getHeight());
        }

        click(R.id.close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFileWarnsAndCloses() throws Exception {
        // Here the file does not exist and no cid or uid is given. The screen must finish at once
        // with a warning toast.
        start(new Intent().putExtra("filePath", new File(app.getFilesDir(), "gone.jpg").getPath()));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.WARN_CAN_NOT_OPEN_FILE), ShadowToast.getTextOfLatestToast());

        // Toasts are reset between cases so each check sees only the toast from its own start.
        ShadowToast.reset();
        File text = new File(app.getFilesDir(), "notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        // as on a device: data that is no picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        start(new Intent().putExtra("filePath", text.getPath()));
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.WARN_CAN_NOT_OPEN_FILE), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With no filePath extra at all, the screen gives the same warning.
        start(new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.WARN_CAN_NOT_OPEN_FILE), ShadowToast.getTextOfLatestToast());
        // A refused file starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Shows the device's images in a grid and lets the user pick one image, pick up to maxCount
 * images, or take a new photo, then returns the choice to the caller. onCreate builds the grid and
 * asks for media permissions, and only when they are granted does loadImages fill mediaItems from
 * MediaStore. Each tap toggles the selection state kept on a ContentInfo, together with the shared
 * selectedCount and lastSelectedIndex, and refreshSelectionUi redraws after every change. The
 * select button returns file paths, ordered by selection number, under filePathList with
 * RESULT_OK. A camera capture instead returns its Uri with the result code REQUEST_IMAGE_CAPTURE.
 */
package com.veltetor.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradazo.parent.R;
import com.veltetor.parent.adapter.GalleryAdapter;
import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.base.utils.ImageFileNameGenerator;
import com.veltetor.parent.common.PermissionRequest;
import com.veltetor.parent.common.PermissionCallback;
import com.veltetor.parent.common.MessageBuilder;
import com.veltetor.parent.common.ViewCleaner;
import com.veltetor.parent.common.FileScanner;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.model.ContentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
    /**
     * One entry per listed image: title holds the MediaStore id, writer the display name, date the
     * file path, read the selected flag, and count the 1-based selection order (used only when
     * maxCount is above 1).
     */
    private ArrayList<ContentInfo> mediaItems;
    private GridView gridView;
    private TextView selectButton;
    private TextView countLabel;
    private ProgressDialog progressDialog;
    /**
     * The Uri given to the camera as its output and granted to the camera packages; lastCaptureUri
     * gets the same value and is the one onActivityResult reads back.
     */
    private Uri captureUri;
    private Uri lastCaptureUri;
    /**
     * Absolute path of the file the camera was told to write; it is used when the camera returns
     * no data Uri.
     */
    private String capturedPath;

    /**
     * The selection limit from the maxCount extra; a value of 1 turns a tap at the limit into a
     * replacement instead of a refusal.
     */
    private int maxCount = 0;
    private int selectedCount = 0;
    /**
     * Index in mediaItems of the most recent selection, or -1 for none; the single-choice swap
     * clears this item before marking the new one.
     */
    private int lastSelectedIndex = -1;

    /**
     * Package-level helper for code that holds an activity reference; it always shows a short
     * toast.
     */
    static void showToastFromStatic(final GalleryActivity activity, final String msg) {
        activity.showToast(msg, true);
    }

    private void refreshSelectionUi() {
        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
        if (selectedCount > 0) {
            // The count label appears only in multi-select mode; with maxCount 1, a selection only
            // reveals the select button.
            if (maxCount > 1) {
                countLabel.setText(
                        MessageBuilder
                                .from(getString(R.string.SELECTED_ITEM_COUNT))
                                .put("count", selectedCount)
                                .format()
                                .toString()
                );
            } else {
                countLabel.setText("");
            }
            selectButton.setVisibility(View.VISIBLE);
        } else {
            countLabel.setText("");
            // INVISIBLE, unlike GONE, keeps the button's space in the header.
            selectButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers the MediaStore DATA column. Falls back to uri.getPath() when the resolver returns no
     * cursor, no row or no such column.
     */
    private String getPathFromUri(final Uri uri) {
        String path;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            final int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst is evaluated first, so an empty cursor or a missing DATA column (index
            // -1) falls back to the Uri's own path.
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index);
            } else {
                path = uri.getPath();
            }
            // The cursor is closed on both branches before returning.
            cursor.close();
        }
        return path;
    }

    private void loadImages() {
        final String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };

        // With null selection and sort arguments, every external image row comes back in the
        // provider's default order.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        // Rebuilding drops the old entries and their selection flags, so the count and the header
        // are reset with them.
        mediaItems.clear();
        selectedCount = 0;
        selectButton.setVisibility(View.INVISIBLE);
        countLabel.setText("");

        if (cursor != null && cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            final int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);

            // A do/while loop works here because moveToFirst has already placed the cursor on the
            // first row.
            do {
                final String thumbId = cursor.getString(idIndex);
                final String filePath = cursor.getString(dataIndex);
                final String fileName = cursor.getString(nameIndex);
                final String imageSize = cursor.getString(sizeIndex);

                // Rows without a display name are skipped.
                if (fileName != null) {
                    final ContentInfo contentInfo = new ContentInfo();
                    contentInfo.setRead(false);
                    contentInfo.setTitle(thumbId);
                    contentInfo.setWriter(fileName);
                    contentInfo.setDate(filePath);
                    contentInfo.setContent("");
                    contentInfo.setCount(0);
                    // Inserting at index 0 reverses the cursor order, so the last row returned is
                    // shown first in the grid.
                    mediaItems.add(0, contentInfo);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        refreshSelectionUi();
    }

    private void requestCameraPermission() {
        // On grant the camera opens; on denial only a short toast shows and the gallery stays
        // open.
        PermissionRequest request = new PermissionRequest(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                launchCamera();
            }

            @Override
            public void onDenied() {
                showShortToast(
                        getString(R.string.PERMISSION_INFO_WOW_CAMERA)
                );
            }
        }).addPermission(Manifest.permission.CAMERA);
        request.setRationale(
                getString(R.string.PERMISSION_INFO_WOW_CAMERA)
        );
        request.start();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final String capturedName = ImageFileNameGenerator.generateName();
        // The file name comes from ImageFileNameGenerator, and the directory comes from FileUtils'
        // public storage for that name.
        final File capturedFile = new File(FileUtils.getStorageFile(FileUtils.StorageDir.PUBLIC, capturedName), capturedName);
        // The camera receives a FileProvider content Uri rather than a file Uri, and both capture
        // fields keep it for onActivityResult.
        captureUri = lastCaptureUri = FileProvider.getUriForFile(this, FileUtils.getProviderAuthority(), capturedFile);
        capturedPath = capturedFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // The flags on the intent cover the activity that handles it, and the loop below also
        // grants the Uri directly to each matching package.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            grantUriPermission(resolveInfo.activityInfo.packageName, captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // If no camera app resolves the intent, nothing launches and no message is shown, although
        // the grants above have already been made.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, AppConstants.REQUEST_IMAGE_CAPTURE);
        }
    }

    // submit and close this page
    private void finishWithSelection() {
        // must have photo(s) selected
        if (selectedCount < 1) return;

        // The dialog is shown only if it is not already visible and the activity is not finishing,
        // and any failure to show it is swallowed so the result is still returned. It stays up
        // until onDestroy dismisses it.
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                // ignored
            }
        }

        ArrayList<String> resultList = new ArrayList<>();
        ArrayList<Integer> sortHelper = new ArrayList<>();

        // collect selected paths ordered by their selection number
        for (int i = 0; i < mediaItems.size(); i++) {
            // Insertion sort keyed on count: sortHelper mirrors resultList's counts, and each path
            // goes before the first entry with a larger count. For example, counts 2, 3, 1 in list
            // order give [2], then [2,3], and then 1 goes before 2 to give [1,2,3].
            int insertAt = -1;

            if (mediaItems.get(i).isRead()) {
                if (sortHelper.size() > 0) {
                    for (int j = 0; j < sortHelper.size(); j++) {
                        if (sortHelper.get(j) > mediaItems.get(i).getCount()) {
                            insertAt = j;
                            break;
                        }
                    }
                }

                // When no larger count is found, the path is appended; in single-select mode every
                // count is 0, so the one path is simply appended.
                if (insertAt < 0) {
                    resultList.add(mediaItems.get(i).getDate());
                    sortHelper.add(mediaItems.get(i).getCount());
                } else {
                    resultList.add(insertAt, mediaItems.get(i).getDate());
                    sortHelper.add(insertAt, mediaItems.get(i).getCount());
                }
            }
        }

        final Intent intent = new Intent();
        // The caller reads the paths under the filePathList key.
        intent.putStringArrayListExtra("filePathList", resultList);
        setResult(Activity.RESULT_OK, intent);
        // super.finish() closes the activity, and the fade-in animation is applied to the screen
        // that appears next.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    private void handlePath(final String path) {

    }

    private void showShortToast (final String infoText) {
        showToast(infoText, true);
    }
    /**
     * shortLen picks LENGTH_SHORT when true and LENGTH_LONG otherwise; nothing is shown if the
     * application context is null.
     */
    private void showToast (final String text, final boolean shortLen) {
        Context context = getApplicationContext();
        if (context != null) {
            Toast.makeText(context, text, shortLen ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the gallery with the given result code and no data Intent, using the same fade-in as
     * the other exits.
     */
    public void finishWithResultCode(final int resultCode) {
        setResult(resultCode);
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Shared by the camera and select buttons; taps on any other id are ignored.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.board_gallery_header_camera_btn:
                    requestCameraPermission();
                    break;
                case R.id.board_gallery_header_select_btn:
                    finishWithSelection();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only camera results are handled; any other request code is ignored.
        if (requestCode == AppConstants.REQUEST_IMAGE_CAPTURE) {
            String fileSrc = null;
            Uri returnUri = null;
            // With no returned Intent or no data Uri, the Uri and path saved in launchCamera are
            // used instead, and the file is passed to FileScanner.
            if (intent == null || intent.getData() == null) {
                returnUri = lastCaptureUri;
                fileSrc = capturedPath;
                if (null != fileSrc) {
                    new FileScanner(getApplicationContext(), new File(fileSrc));
                }
            } else {
                returnUri = intent.getData();
                if (null != returnUri) {
                    // A returned Uri is resolved to a file path through MediaStore, falling back
                    // to the Uri's own path.
                    fileSrc = getPathFromUri(returnUri);
                }
            }
            if (returnUri != null && fileSrc != null) {
                // Grants are revoked whenever both values exist, even if the capture was
                // cancelled; a cancelled capture that has a saved Uri leaves the gallery open.
                revokeUriPermission(returnUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent resultIntent = new Intent();
                resultIntent.setData(returnUri);
                if (resultCode == RESULT_OK) {
                    // A capture finishes with REQUEST_IMAGE_CAPTURE as the result code and the Uri
                    // as data, unlike the RESULT_OK and filePathList that finishWithSelection
                    // returns.
                    setResult(AppConstants.REQUEST_IMAGE_CAPTURE, resultIntent);
                    super.finish();
                    overridePendingTransition(android.R.anim.fade_in, 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press clears every selection and stays on the screen; back leaves the
        // activity only when nothing is selected.
        if (selectedCount > 0) {
            selectedCount = 0;
            lastSelectedIndex = -1;
            for (int i = 0; i < mediaItems.size(); i++) {
                mediaItems.get(i).setCount(0);
                mediaItems.get(i).setRead(false);
            }
            refreshSelectionUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);

        lastSelectedIndex = -1;
        // Defaults to 1, single-choice mode, when the caller passes no maxCount.
        maxCount = getIntent().getIntExtra("maxCount", 1);

        final int sdkVersion = Build.VERSION.SDK_INT;

        // Uses the dialog subclass that ignores the back key, so back cannot cancel the wait while
        // a selection is being returned.
        progressDialog = new ProgressDialogNoBack(GalleryActivity.this, getApplicationContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getApplicationContext().getText(R.string.IN_PROGRESS));

        gridView = findViewById(R.id.gallery_gridview);
        // The listener is set before mediaItems exists, but taps cannot happen until the adapter
        // is attached to the list below.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // nextClicked is the state the tapped item will have after this tap.
                boolean nextClicked = !mediaItems.get(index).isRead();

                if (nextClicked) {
                    // At the limit, multi-select ignores the tap, while single-select moves the
                    // selection: the previous item is cleared, the new one is marked, and
                    // selectedCount stays at 1.
                    if (selectedCount >= maxCount) {
                        if (maxCount == 1) {
                            if (lastSelectedIndex >= 0) {
                                mediaItems.get(lastSelectedIndex).setRead(false);
                            }
                            mediaItems.get(index).setRead(true);
                            lastSelectedIndex = index;
                            refreshSelectionUi();
                        }
                        return;
                    }
                    selectedCount++;
                    lastSelectedIndex = index;
                    // In multi-select mode, selections are numbered 1 to selectedCount with no
                    // gaps; single-select leaves every count at 0.
                    if (maxCount > 1) {
                        mediaItems.get(index).setCount(selectedCount);
                    }
                } else {
                    selectedCount--;
                    lastSelectedIndex = -1;
                    if (maxCount > 1) {
                        // Deselecting closes the gap in the numbering: with counts A=1, B=2, C=3,
                        // removing A sets A to 0 and shifts B to 1 and C to 2.
                        int resetIndex = mediaItems.get(index).getCount();
                        mediaItems.get(index).setCount(0);
                        for (int i = 0; i < mediaItems.size(); i++) {
                            if (mediaItems.get(i).getCount() > resetIndex) {
                                mediaItems.get(i).setCount(mediaItems.get(i).getCount() - 1);
                            }
                        }
                    }
                }

                // The single-choice swap returns before this line, so it sets its read flags
                // itself.
                mediaItems.get(index).setRead(nextClicked);
                refreshSelectionUi();
            }
        });

        mediaItems = new ArrayList<>();
        // The adapter shares this same list object, so the clear and add calls in loadImages show
        // up after notifyDataSetChanged.
        GalleryAdapter adapter = new GalleryAdapter(getApplicationContext(), mediaItems, maxCount);
        gridView.setAdapter(adapter);

        findViewById(R.id.board_gallery_header_camera_btn).setOnClickListener(headerClickListener);
        selectButton = findViewById(R.id.board_gallery_header_select_btn);
        // The count label is the view that has the header back-button id.
        countLabel = findViewById(R.id.board_gallery_header_back_btn);
        selectButton.setOnClickListener(headerClickListener);

        // Images load only after permission is granted; a denial shows a warning and closes the
        // gallery.
        PermissionRequest request = new PermissionRequest(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                loadImages();
            }

            @Override
            public void onDenied() {
                showShortToast(getString(R.string.PERMISSION_WARN_GALLERY));
                finish();
            }
        });

        PermissionRequest configuredRequest;
        // From API 33 the granular READ_MEDIA permissions are requested; older versions request
        // the external storage permissions.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            configuredRequest = request
                    .addPermission(Manifest.permission.READ_MEDIA_AUDIO)
                    .addPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    .addPermission(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            configuredRequest = request
                    .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        configuredRequest.setRationale(
                getString(R.string.PERMISSION_INFO_GALLERY)
        );
        configuredRequest.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog that finishWithSelection may have left showing; errors during
        // dismissal are ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignored
            }
        }

        final View rootView = getWindow().getDecorView();
        // The whole decor view tree is passed to ViewCleaner after the activity is torn down.
        ViewCleaner.clean(rootView);

        System.gc();
    }
}

/*
 * Lets the user take a picture with a camera app or pick one from the gallery, then opens
 * HandlingPictureActivity with the picture's file path and the cid, uid and imageUrl extras this
 * screen received. onCreate requests media and camera permissions, using the READ_MEDIA_* set from
 * Android 13 on and the storage pair before it, and closes the screen if they are refused. For a
 * capture, launchCamera prepares an output file and stores its path and content URI in fields.
 * onActivityResult reads those fields back, and they survive recreation through the saved instance
 * state. A gallery result becomes a path by querying its content URI or by copying the picture to
 * the cache.
 */
package com.veltetor.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradazo.parent.R;
import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.base.utils.ImageFileNameGenerator;
import com.veltetor.parent.common.FileScanner;
import com.veltetor.parent.common.PermissionCallback;
import com.veltetor.parent.common.PermissionRequest;
import com.veltetor.parent.common.ViewCleaner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PictureActivity extends Activity {
    /**
     * Request codes that tell onActivityResult which of the two launched activities answered.
     */
    private int CAMERA_REQUEST_CODE = 1;
    private int GALLERY_REQUEST_CODE = 2;
    /**
     * Set by launchCamera before the capture starts; onActivityResult uses them when the result
     * carries no data URI.
     */
    private String capturePath;
    private Uri captureUri;

    private String contentId;
    private String userId;
    private String imageUrl;

    /**
     * Static entry point for the anonymous permission callbacks; it always shows a short toast.
     */
    static void showToastOnActivity(PictureActivity activity, String message) {
        activity.showToast(message, true);
    }

    private void logDebugMessage(String msg) {
    }

    /**
     * Maps a content URI to a file path through the DATA column. It falls back to the URI's own
     * path when the query returns null. When the provider gives no row or no DATA column, e.g. for
     * FileProvider or document URIs, the picture is copied into the cache folder. The cursor is
     * closed on the query branch.
     */
    private String resolveFilePath(Uri contentUri) {
        String s = null;
        Cursor c = getContentResolver().query(contentUri, null, null, null, null);
        if (c == null) {
            s = contentUri.getPath();
        } else {
            int actualImageColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
            if (c.moveToFirst() && actualImageColumn >= 0) {
                s = c.getString(actualImageColumn);
            } else {
                s = copyToCache(contentUri);
            }

            c.close();
        }

        return s;
    }

    /**
     * Returns the copy's path, or null when the picture cannot be read or written.
     */
    private String copyToCache(Uri contentUri) {
        // Each copy gets a freshly generated name inside the app's cache directory.
        File copy = new File(getCacheDir(), ImageFileNameGenerator.generateName());
        try (InputStream in = getContentResolver().openInputStream(contentUri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals the end of the stream with -1.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private void handlePath(String filePath) {
    }

    /**
     * The path is always put in the extras; cid and uid are passed even when null, while imageUrl
     * is added only when present.
     */
    private void openHandlingPage(String filePath) {
        Intent intent=new Intent(this,HandlingPictureActivity.class);
        intent.putExtra("filePath", filePath);

        intent.putExtra("cid", contentId);
        intent.putExtra("uid", userId);

        if (imageUrl != null) {
            intent.putExtra("imageUrl", imageUrl);
        }

        startActivity(intent);
    }

    private void requestCameraPermission() {
        // The camera permission is asked for on every camera click, and the capture starts only
        // from onGranted.
        PermissionRequest request = new PermissionRequest(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                launchCamera();
            }

            @Override
            public void onDenied() {
                showToastOnActivity(PictureActivity.this, getString(R.string.PERMISSION_INFO_WOW_CAMERA));
            }
        }).addPermission(Manifest.permission.CAMERA);
        request.setRationale(getString(R.string.PERMISSION_INFO_WOW_CAMERA));
        request.start();
    }

    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture file uses a generated name under the location FileUtils gives for public
        // storage, and the FileProvider URI exposes it to the camera app.
        String captureFileName = ImageFileNameGenerator.generateName();
        File captureFile = new File(FileUtils.getStorageFile(FileUtils.StorageDir.PUBLIC, captureFileName), captureFileName);
        captureUri = FileProvider.getUriForFile(this, FileUtils.getProviderAuthority(), captureFile);
        capturePath = captureFile.getAbsolutePath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // setFlags replaces any existing flags on the intent with the two URI grants.
        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Every camera app that may handle the intent needs access to the output file
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, captureUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Nothing is started when no activity can take the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
        }
    }

    private void pickFromGallery() {
        // Picks from the external image collection; onActivityResult resolves the returned data
        // URI.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    private void showShortToast(String message) {
        showToast(message, true);
    }

    /**
     * shortNotLong true selects LENGTH_SHORT; the application context is used, and nothing is
     * shown if it is null.
     */
    private void showToast(String s, boolean shortNotLong) {
        Context context = getApplicationContext();
        if (context != null) {
            Toast.makeText(context, s, shortNotLong ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Uri pictureUri = null;
        String pictureFilePath = null;

        // No returned data means the camera wrote to the prepared capture file
        if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            pictureUri = captureUri;
            pictureFilePath = capturePath;
            if (pictureFilePath != null) {
                new FileScanner(getApplicationContext(), new File(pictureFilePath));
            }
        } else {
            // A data URI returned by the app takes precedence over the prepared capture file.
            pictureUri = imageReturnedIntent.getData();

            if (pictureUri != null)
                pictureFilePath = resolveFilePath(pictureUri);
        }

        // No page opens without both a URI and a path. E.g. a cancelled gallery pick with no data
        // falls back to captureUri, which is null unless a capture was prepared earlier.
        if (pictureUri != null && pictureFilePath != null) {
            // Withdraws the read/write grants that launchCamera gave to camera apps for this URI.
            revokeUriPermission(pictureUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Only RESULT_OK for one of the two request codes opens the handling page, and both
            // branches pass the same path.
            if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                logDebugMessage(pictureFilePath);
                openHandlingPage(pictureFilePath);
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                logDebugMessage(pictureFilePath);
                openHandlingPage(pictureFilePath);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture_layout);

        // A camera capture outlives this process: its file comes back after a restart.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
            captureUri = savedInstanceState.getParcelable("captureUri");
        }

        Intent intent = getIntent();
        contentId = intent.getStringExtra("cid");
        userId = intent.getStringExtra("uid");
        imageUrl = intent.getStringExtra("imageUrl");

        LinearLayout cameraButton = findViewById(R.id.camera_btn);
        LinearLayout galleryButton = findViewById(R.id.gallery_btn);
        ImageView closeButton = findViewById(R.id.close);

        cameraButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Permissions for the whole screen are requested at creation: granting changes nothing,
        // while refusing shows a warning and closes the screen.
        PermissionRequest builder = new PermissionRequest(PictureActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
                showToastOnActivity(PictureActivity.this, getString(R.string.PERMISSION_WARN_WOW_CAMERA));
                finish();
            }
        });
        PermissionRequest request;
        // Android 13 (TIRAMISU) splits storage reads into READ_MEDIA_AUDIO, IMAGES and VIDEO;
        // older versions ask for the external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            request = builder.addPermission(Manifest.permission.READ_MEDIA_AUDIO)
                    .addPermission(Manifest.permission.READ_MEDIA_IMAGES)
                    .addPermission(Manifest.permission.READ_MEDIA_VIDEO)
                    .addPermission(Manifest.permission.CAMERA);
        } else {
            request = builder.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .addPermission(Manifest.permission.CAMERA);
        }
        request.setRationale(getString(R.string.PERMISSION_INFO_WOW_CAMERA));
        request.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putString("capturePath", capturePath);
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewCleaner.clean(this.getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gallery launches directly, with no check beyond the one in onCreate; camera first asks for
     * the camera permission; close ends the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int viewId = view.getId();
            if (viewId == R.id.camera_btn) {
                requestCameraPermission();
            } else if (viewId == R.id.gallery_btn) {
                pickFromGallery();
            } else if (viewId == R.id.close) {
                finish();
            }
        }
    };
}

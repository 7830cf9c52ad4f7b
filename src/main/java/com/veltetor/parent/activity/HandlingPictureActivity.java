/*
 * Shows the picture at the filePath extra, lets the user step through eleven frames drawn over it,
 * and saves the framed result as a JPEG. onCreate decodes the file shrunk and EXIF-rotated, sizes
 * the layout from the display and starts ImageLoadTask, which downloads the imageUrl bitmap off
 * the UI thread and then shows overlay 1. Every overlay change goes through showOverlay: it
 * inflates and styles a layout inside camera_layout, hides it, and refreshSnapshot copies its
 * pixels into overlayImage. Saving re-renders that layout at the picture's pixel size and writes
 * it via MediaStore from Android 10, else to external storage.
 */
package com.veltetor.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradazo.parent.R;
import com.veltetor.parent.base.utils.FileUtils;
import com.veltetor.parent.base.utils.ImageFileNameGenerator;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.DrawableHelper;
import com.veltetor.parent.common.FileScanner;
import com.veltetor.parent.common.FontLoader;
import com.veltetor.parent.common.PermissionCallback;
import com.veltetor.parent.common.PermissionRequest;
import com.veltetor.parent.common.ViewCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HandlingPictureActivity extends Activity {
    /**
     * Target for the longest picture edge in pixels: decodeSampledBitmap keeps doubling its sample
     * size while half the sampled size still reaches it, and scaleDownBitmap shrinks the longer
     * side to exactly this value.
     */
    static final int MAX_IMAGE_EDGE = 1280;
    static final int LEGACY_IMAGE_EDGE = 960;
    /**
     * Scrollable strip holding the eleven thumbnails; selectOverlay scrolls it so the chosen
     * thumbnail comes into view.
     */
    private HorizontalScrollView slider;
    /**
     * Thumbnails overlay1 to overlay11 map one-to-one to overlay numbers 1 to 11; selectOverlay
     * gives exactly one of them the highlight background and clears the rest.
     */
    private ImageView overlay1;
    private ImageView overlay2;
    private ImageView overlay3;
    private ImageView overlay4;
    private ImageView overlay5;
    private ImageView overlay6;
    private ImageView overlay7;
    private ImageView overlay8;
    private ImageView overlay9;
    private ImageView overlay10;
    private ImageView overlay11;
    /**
     * Visible only while overlay 11 is shown, where it reopens the caption panel.
     */
    private ImageView writeButton;
    /**
     * Decoded source picture; its own pixel width and height set the output size in
     * renderPictureBitmap, computeFitSize reads its aspect ratio, and onDestroy recycles it.
     */
    private Bitmap pictureBitmap;
    /**
     * Space available for the picture, from display metrics with 140dp reserved; in landscape
     * updateLayoutSize fills the pair swapped, so pictureWidth then holds the short screen side
     * and applyOrientationLayout swaps it back.
     */
    private int pictureHeight;
    private int pictureWidth;
    /**
     * slideInLeft plays after moving forward or tapping a thumbnail, slideInRight after moving
     * back.
     */
    private Animation slideInLeft;
    private Animation slideInRight;
    private Animation slideOutLeft;
    private Animation slideOutRight;
    /**
     * Overlay view currently added to camera_layout, or null for overlay 0; showOverlay replaces
     * it every time, and renderPictureBitmap, applyOrientationLayout and refreshSnapshot all check
     * it for null first.
     */
    private FrameLayout overlayLayout;
    /**
     * Outer frame that updateLayoutSize sizes to the whole picture space.
     */
    private FrameLayout frameLayout;
    /**
     * Inner frame that applyOrientationLayout sizes to the picture's aspect-fit box.
     */
    private FrameLayout imageLayout;
    /**
     * Shows the bitmap captured from overlayLayout; the live overlay view itself is kept
     * invisible.
     */
    private ImageView overlayImage;
    /**
     * Hint arrows, visible from onCreate until the user first steps through the overlays with
     * nextOverlay or previousOverlay.
     */
    private TextView leftArrow;
    private TextView rightArrow;
    private EditText inputText;
    /**
     * Caption last confirmed with inputTextSave; it stays empty until then and is drawn only by
     * overlay 11, and cancelling the panel leaves it unchanged.
     */
    private String caption = "";
    /**
     * Selected overlay number; nextOverlay and previousOverlay keep it in 1..overlayCount, and
     * showOverlay treats 0 as no overlay.
     */
    private int currentOverlay = 1;
    /**
     * Wrap-around bound used by nextOverlay and previousOverlay, matching the eleven thumbnails.
     */
    private int overlayCount = 11;
    private PictureSettings pictureSettings = new PictureSettings();
    /**
     * Written on the ImageLoadTask worker thread and null if the download or decode fails;
     * overlays 10 and 11 put it into their layouts, and onDestroy recycles it.
     */
    private Bitmap downloadedBitmap;
    private String title;
    /**
     * URL string from the imageUrl extra; ImageLoadTask reads it on its worker thread.
     */
    private String imageUrl;
    private LinearLayout textLayout;
    /**
     * Spinner created in onCreate and shown while the download runs; dismissProgress closes it
     * after the first overlay is drawn.
     */
    private ProgressDialog progressDialog;
    /**
     * Mutable copy of the last capture taken by refreshSnapshot, held apart from the bitmap
     * overlayImage shows; it is set to null when no overlay is shown and recycled in onDestroy.
     */
    private Bitmap snapshotBitmap;
    /**
     * Maps a tapped thumbnail id to its overlay number. Tapping the thumbnail already selected
     * returns before anything is redrawn. Otherwise selectOverlay stores and highlights the
     * number, then the overlay is rebuilt and its capture slides in. An id outside the eleven
     * still reaches the redraw, using the current overlay.
     */
    private View.OnClickListener overlaySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.overlay1:
                    if (currentOverlay == 1) {
                        return;
                    }
                    selectOverlay(1);
                    break;
                case R.id.overlay2:
                    if (currentOverlay == 2) {
                        return;
                    }
                    selectOverlay(2);
                    break;
                case R.id.overlay3:
                    if (currentOverlay == 3) {
                        return;
                    }
                    selectOverlay(3);
                    break;
                case R.id.overlay4:
                    if (currentOverlay == 4) {
                        return;
                    }
                    selectOverlay(4);
                    break;
                case R.id.overlay5:
                    if (currentOverlay == 5) {
                        return;
                    }
                    selectOverlay(5);
                    break;
                case R.id.overlay6:
                    if (currentOverlay == 6) {
                        return;
                    }
                    selectOverlay(6);
                    break;
                case R.id.overlay7:
                    if (currentOverlay == 7) {
                        return;
                    }
                    selectOverlay(7);
                    break;
                case R.id.overlay8:
                    if (currentOverlay == 8) {
                        return;
                    }
                    selectOverlay(8);
                    break;
                case R.id.overlay9:
                    if (currentOverlay == 9) {
                        return;
                    }
                    selectOverlay(9);
                    break;
                case R.id.overlay10:
                    if (currentOverlay == 10) {
                        return;
                    }
                    selectOverlay(10);
                    break;
                case R.id.overlay11:
                    if (currentOverlay == 11) {
                        return;
                    }
                    selectOverlay(11);
                    break;
                default:
                    break;
            }
            // Runs after selectOverlay because that call is what writes the new number into
            // currentOverlay.
            showOverlay(currentOverlay);
            overlayImage.startAnimation(slideInLeft);
        }
    };
    /**
     * Built with no looper argument while the activity is constructed on the main thread, so
     * runnables posted through it run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Returns {width, height} of the largest box with the picture's aspect ratio that fits the
     * container: a relatively wider container pins the height, otherwise the width. Example:
     * container 1080x1700 and picture 4000x3000 give ratios 0.635 and 1.333, so the width stays
     * 1080 and the height is 3000*1080/4000 = 810. With no picture it returns {0, 0}.
     */
    private int[] computeFitSize(int containerWidth, int containerHeight) {
        int[] out = new int[2];
        if (pictureBitmap == null) return out;
        float boxRatio = (float) containerWidth / containerHeight;
        float pictureRatio = (float) pictureBitmap.getWidth() / pictureBitmap.getHeight();
        if (boxRatio >= pictureRatio) {
            out[1] = containerHeight;
            out[0] = pictureBitmap.getWidth() * containerHeight / pictureBitmap.getHeight();
        } else {
            out[0] = containerWidth;
            out[1] = pictureBitmap.getHeight() * containerWidth / pictureBitmap.getWidth();
        }
        return out;
    }

    /**
     * Produces the date printed on overlays. Only the bare language code is compared with "en", so
     * en-US and en-GB also take the month-name pattern; every other language gets the numeric
     * year.month.day pattern, and both format in the default locale.
     */
    private String formatCurrentDate() {
        String language = Locale.getDefault().getLanguage();
        if (Locale.ENGLISH.toString().equals(language)) {
            return new SimpleDateFormat("MMM d, yyyy").format(new Date());
        }
        return new SimpleDateFormat("yyyy.M.d").format(new Date());
    }

    /**
     * Layout for overlay 11. It is inflated with no parent, so the root's layout_ attributes are
     * dropped, and the view has layout params only once showOverlay adds it to camera_layout;
     * nothing may read them before that.
     */
    private FrameLayout inflateInfoLayout1() {
        LayoutInflater layoutInflater = getLayoutInflater();
        return (FrameLayout) layoutInflater.inflate(R.layout.info_layout1, null);
    }

    /**
     * Layout for overlays 1 to 9, inflated the same parentless way.
     */
    private FrameLayout inflateInfoLayout2() {
        LayoutInflater layoutInflater = getLayoutInflater();
        return (FrameLayout) layoutInflater.inflate(R.layout.info_layout2, null);
    }

    /**
     * Layout for overlay 10, inflated the same parentless way.
     */
    private FrameLayout inflateInfoLayout3() {
        LayoutInflater layoutInflater = getLayoutInflater();
        return (FrameLayout) layoutInflater.inflate(R.layout.info_layout3, null);
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from reopening when the window regains
     * focus.
     */
    private void hideTextInput() {
        // Called on pause, on back while the panel is open, on cancel and save, and whenever an
        // overlay other than 11 is shown.
        textLayout.setVisibility(View.INVISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Posted through mainHandler instead of being run in place. It copes with a dialog that was
     * never created or is already closed.
     */
    private void dismissProgress() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void handleMessage(String message) {
    }

    /**
     * Builds the full-resolution output by forcing overlayLayout to the picture's own pixel size
     * and laying it out once, so getHeight inside the theme methods returns that size. It then
     * restyles the layout, puts the picture into pictureImage and lays it out again to apply the
     * sizes the theme set before capturing it. With no overlay it returns the source picture
     * unchanged.
     */
    private Bitmap renderPictureBitmap() {
        if (overlayLayout == null) return pictureBitmap;
        int renderWidth = pictureBitmap.getWidth();
        int renderHeight = pictureBitmap.getHeight();
        ViewGroup.LayoutParams layoutParams = overlayLayout.getLayoutParams();
        layoutParams.width = renderWidth;
        layoutParams.height = renderHeight;
        overlayLayout.setLayoutParams(layoutParams);
        overlayLayout.measure(
                View.MeasureSpec.makeMeasureSpec(renderWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(renderHeight, MeasureSpec.EXACTLY));
        overlayLayout.layout(0, 0, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
        // Same overlay-number split as showOverlay: 10 is the avatar theme, 11 the title layout,
        // and everything else a pattern theme.
        if (currentOverlay == 10) {
            overlayLayout = applyAvatarTheme(overlayLayout, currentOverlay);
        } else if (currentOverlay == 11) {
            overlayLayout = applyTitleLayout(overlayLayout, currentOverlay);
        } else {
            overlayLayout = applyPatternTheme(overlayLayout, currentOverlay);
        }
        ImageView overlaySource = overlayLayout.findViewById(R.id.pictureImage);
        overlaySource.setImageBitmap(pictureBitmap);
        overlayLayout.measure(
                View.MeasureSpec.makeMeasureSpec(renderWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(renderHeight, MeasureSpec.EXACTLY));
        overlayLayout.layout(0, 0, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
        overlayLayout.buildDrawingCache();
        // The drawing cache can come back null, so the fallback draws the layout into a new
        // RGB_565 bitmap of its current size.
        Bitmap renderedBitmap = overlayLayout.getDrawingCache();
        if (renderedBitmap == null) {
            renderedBitmap = Bitmap.createBitmap(overlayLayout.getWidth(), overlayLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(renderedBitmap);
            overlayLayout.draw(canvas);
        }
        // The capture also replaces what overlayImage shows, so the screen afterwards shows the
        // full-size render scaled down.
        overlayImage.setImageBitmap(renderedBitmap);
        return renderedBitmap;
    }

    /**
     * Styles overlay 11, reading current view heights, so it must run after a layout pass. Three
     * corner images get width height*350/555 (a 555px height gives 350), and the bottom-right one
     * shows the downloaded bitmap. The date row and title text are sized from 8% of the layout
     * height: height 1000 gives an 80px row, a 26px date icon and text, a 52px icon width and 40px
     * title text.
     */
    private FrameLayout applyTitleLayout(FrameLayout overlayLayout, int overlayType) {
        ImageView topLeftImage = overlayLayout.findViewById(R.id.topLeftImage);
        ImageView topRightImage = overlayLayout.findViewById(R.id.topRightImage);
        ImageView bottomLeftImage = overlayLayout.findViewById(R.id.bottomLeftImage);
        ImageView bottomRightImage = overlayLayout.findViewById(R.id.bottomRightImage);
        int originalTopLeftHeight = topLeftImage.getHeight();
        setViewWidth(topLeftImage, originalTopLeftHeight * 350 / 555);
        int originalTopRightHeight = topRightImage.getHeight();
        setViewWidth(topRightImage, originalTopRightHeight * 350 / 555);
        int originalBottomLeftHeight = bottomLeftImage.getHeight();
        setViewWidth(bottomLeftImage, originalBottomLeftHeight * 350 / 555);
        System.gc();
        // Overlay 11's slot for the downloaded bitmap; when the download failed this is null and
        // the slot shows nothing.
        bottomRightImage.setImageBitmap(downloadedBitmap);
        int height = overlayLayout.getHeight();
        int iconSize = (int) (0.08 * height);
        int specialBottomTextColor = Color.BLACK;
        LinearLayout bottomTextLayout = overlayLayout.findViewById(R.id.bottomTextLayout);
        TextView bottomTextView = overlayLayout.findViewById(R.id.bottomText);
        ImageView bottomTextImageView = overlayLayout.findViewById(R.id.bottomTextImage);
        setViewHeight(bottomTextLayout, iconSize);
        int dateIconSize = iconSize / 3;
        setViewHeight(bottomTextImageView, dateIconSize);
        setViewWidth(bottomTextImageView, dateIconSize * 2);
        bottomTextImageView.setImageResource(R.drawable.img_mobilecamera_date_grey);
        bottomTextView.setTextColor(specialBottomTextColor);
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateIconSize);
        bottomTextView.setText(this.formatCurrentDate());
        // Looked up through the activity's whole view tree rather than inside overlayLayout, so
        // the first titleText in the window gets the caption.
        TextView titleTextView = this.findViewById(R.id.titleText);
        titleTextView.setTextColor(Color.parseColor("#414141"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2);
        titleTextView.setText(this.caption);
        return overlayLayout;
    }

    /**
     * Styles overlays 1 to 9. Sizes come from the layout height: the top bar, pattern strip and
     * date row take 8%, the title image 16% and the bottom title image 20%, so height 1000 gives
     * 80, 160 and 200px and a 26px date. Each overlay number picks its drawables and a date color.
     */
    private FrameLayout applyPatternTheme(FrameLayout overlayLayout, int overlayType) {
        int height = overlayLayout.getHeight();
        int iconSize = (int) (0.08 * height);
        int titleHeightSize = (int) (0.16 * height);
        int patternImageSize = (int) (0.20 * height);
        ImageView topImage = overlayLayout.findViewById(R.id.topImage);
        ImageView titleImage = overlayLayout.findViewById(R.id.titleImage);
        ImageView patternImage = overlayLayout.findViewById(R.id.bottomImage);
        ImageView bottomTitleImage = overlayLayout.findViewById(R.id.bottomTitleImage);
        LinearLayout bottomTextLayout = overlayLayout.findViewById(R.id.bottomTextLayout);
        TextView bottomTextView = overlayLayout.findViewById(R.id.bottomText);
        ImageView bottomTextImageView = overlayLayout.findViewById(R.id.bottomTextImage);
        setViewHeight(topImage, iconSize);
        setViewHeight(bottomTextLayout, iconSize);
        int dateIconSize = iconSize / 3;
        setViewHeight(bottomTextImageView, dateIconSize);
        setViewWidth(bottomTextImageView, dateIconSize * 2);
        setViewHeight(patternImage, iconSize);
        setViewHeight(titleImage, titleHeightSize);
        setViewHeight(bottomTitleImage, patternImageSize);
        // Boxed so that null marks a part an overlay leaves out; each of cases 1 to 9 assigns the
        // top, pattern and bottom-title ids it uses.
        Integer topImageResourceId = null;
        Integer bottomTitleImageResourceId = 0;
        Integer titleImageResourceId = null;
        Integer patternImageResourceId = null;
        Integer specialBottomTextColor = Color.WHITE;
        // Any number outside 1 to 9 leaves topImageResourceId null, so the layout keeps only the
        // sizes set above.
        switch (overlayType) {
            case 1:
                topImageResourceId = R.drawable.img_mobilecamera_crown_top;
                patternImageResourceId = R.drawable.img_mobilecamera_crown_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_crown_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                specialBottomTextColor = null;
                break;
            case 2:
                topImageResourceId = R.drawable.img_mobilecamera_goodstamp_top;
                patternImageResourceId = R.drawable.img_mobilecamera_goodstamp_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_goodstamp_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_END);
                specialBottomTextColor = Color.parseColor("#373737");
                break;
            case 3:
                topImageResourceId = R.drawable.img_mobilecamera_wing_top;
                patternImageResourceId = R.drawable.img_mobilecamera_wing_pattern;
                specialBottomTextColor = Color.parseColor("#373737");
                bottomTitleImageResourceId = null;
                break;
            case 4:
                topImageResourceId = R.drawable.img_mobilecamera_healthy_top;
                titleImageResourceId = R.drawable.img_mobilecamera_healthy_pattern;
                patternImageResourceId = R.drawable.img_mobilecamera_healthy_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_healthy_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 5:
                topImageResourceId = R.drawable.img_mobilecamera_heart_top;
                titleImageResourceId = R.drawable.img_mobilecamera_heart_pattern;
                patternImageResourceId = R.drawable.img_mobilecamera_heart_pattern;
                bottomTitleImageResourceId = null;
                specialBottomTextColor = null;
                break;
            case 6:
                topImageResourceId = R.drawable.img_mobilecamera_learning_top;
                titleImageResourceId = R.drawable.img_mobilecamera_learning_pattern;
                patternImageResourceId = R.drawable.img_mobilecamera_learning_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_learning_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 7:
                topImageResourceId = R.drawable.img_mobilecamera_onair_top;
                patternImageResourceId = R.drawable.img_mobilecamera_onair_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_onair_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                specialBottomTextColor = null;
                break;
            case 8:
                topImageResourceId = R.drawable.img_mobilecamera_rainy_top;
                titleImageResourceId = R.drawable.img_mobilecamera_rainy_pattern;
                patternImageResourceId = R.drawable.img_mobilecamera_rainy_pattern;
                bottomTitleImageResourceId = null;
                break;
            case 9:
                topImageResourceId = R.drawable.img_mobilecamera_space_top;
                titleImageResourceId = R.drawable.img_mobilecamera_space_pattern;
                patternImageResourceId = R.drawable.img_mobilecamera_space_pattern;
                bottomTitleImageResourceId = R.drawable.img_mobilecamera_space_bottom;
                bottomTitleImage.setScaleType(ImageView.ScaleType.FIT_END);
                break;
        }
        if (topImageResourceId != null) {
            // Overlays 1, 5 and 7 set the color to null, so their date row stays as inflated.
            // Overlays 4, 6, 8 and 9 keep white, and 2 and 3 use the parsed color string.
            if (specialBottomTextColor != null) {
                bottomTextImageView.setImageResource(R.drawable.img_mobilecamera_date);
                bottomTextView.setTextColor(specialBottomTextColor);
                bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateIconSize);
                bottomTextView.setText(this.formatCurrentDate());
            }
            System.gc();
            // titleImage, not topImage, receives the drawable chosen as topImageResourceId.
            titleImage.setImageResource(topImageResourceId);
            if (bottomTitleImageResourceId != null) {
                bottomTitleImage.setImageResource(bottomTitleImageResourceId);
            }
            // Scales the pattern to iconSize high while keeping its aspect ratio, then repeats it
            // horizontally; a 300x120 drawable at iconSize 80 becomes 200x80.
            Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), patternImageResourceId);
            int patternImageWidth = patternBitmap.getWidth() * iconSize / patternBitmap.getHeight();
            patternBitmap = Bitmap.createScaledBitmap(patternBitmap, patternImageWidth, iconSize, true);
            BitmapDrawable patternDrawable = new BitmapDrawable(getResources(), patternBitmap);
            patternDrawable.setTileModeX(Shader.TileMode.REPEAT);
            patternImage.setBackground(patternDrawable);
            // titleImageResourceId acts only as a flag here: overlays 4, 5, 6, 8 and 9 also tile
            // the pattern behind topImage.
            if (titleImageResourceId != null) {
                topImage.setBackground(patternDrawable);
            }
        }
        return overlayLayout;
    }

    /**
     * Shrinks the picture so its longer side equals MAX_IMAGE_EDGE, keeping the aspect ratio; a
     * 3000x4000 portrait becomes 960x1280. A bitmap already within the limit comes back as the
     * same object.
     */
    private Bitmap scaleDownBitmap(Bitmap photo) {
        // A square picture counts as landscape and is tested on its width.
        boolean isPortrait = photo.getWidth() < photo.getHeight();
        if (isPortrait) {
            if (photo.getHeight() > MAX_IMAGE_EDGE) {
                photo = Bitmap.createScaledBitmap(photo, photo.getWidth() * MAX_IMAGE_EDGE / photo.getHeight(), MAX_IMAGE_EDGE, true);
            }
        } else {
            if (photo.getWidth() > MAX_IMAGE_EDGE) {
                photo = Bitmap.createScaledBitmap(photo, MAX_IMAGE_EDGE, photo.getHeight() * MAX_IMAGE_EDGE / photo.getWidth(), true);
            }
        }
        return photo;
    }

    /**
     * Styles overlay 10 with fixed drawables, whatever overlayType holds. The top and bottom bars
     * take 8% of the layout height, tiled with one pattern; a strip of half that height is tiled
     * with a second drawable, and the avatar slot takes 32% and shows the downloaded bitmap.
     * Height 1000 gives 80px bars, a 40px strip and a 320px avatar.
     */
    private FrameLayout applyAvatarTheme(FrameLayout overlayLayout, int overlayType) {
        int height = overlayLayout.getHeight();
        int iconSize = (int) (0.08 * height);
        ImageView topImage = overlayLayout.findViewById(R.id.topImage);
        ImageView patternImage = overlayLayout.findViewById(R.id.bottomImage);
        ImageView specialPatternImage = overlayLayout.findViewById(R.id.bottom2Image);
        ImageView avatarImage = overlayLayout.findViewById(R.id.bottomTitleImage);
        setViewHeight(topImage, iconSize);
        setViewHeight(patternImage, iconSize);
        setViewHeight(specialPatternImage, iconSize / 2);
        setViewHeight(avatarImage, (int) (0.32 * height));
        System.gc();
        int backDrawableResourceId = R.drawable.img_mobilecamera_avatar_pattern_01;
        int specialPatternImageDrawableResourceId = R.drawable.img_mobilecamera_avatar01_object;
        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), backDrawableResourceId);
        // Multiplies before dividing to keep precision in integer math; a 240x60 pattern at
        // iconSize 80 becomes 320x80.
        int patternImageWidth = patternBitmap.getWidth() * iconSize / patternBitmap.getHeight();
        patternBitmap = Bitmap.createScaledBitmap(patternBitmap, patternImageWidth, iconSize, true);
        BitmapDrawable patternDrawable = new BitmapDrawable(getResources(), patternBitmap);
        patternDrawable.setTileModeX(Shader.TileMode.REPEAT);
        patternImage.setBackground(patternDrawable);
        topImage.setBackground(patternDrawable);
        Bitmap specialPatternBitmap = BitmapFactory.decodeResource(getResources(), specialPatternImageDrawableResourceId);
        // Same scaling against the half-height strip; a 200x50 drawable with a 40px strip becomes
        // 160x40.
        int specialPatternImageWidth = specialPatternBitmap.getWidth() * (iconSize / 2) / specialPatternBitmap.getHeight();
        specialPatternBitmap = Bitmap.createScaledBitmap(specialPatternBitmap, specialPatternImageWidth, iconSize / 2, true);
        BitmapDrawable specialPatternImageDrawable = new BitmapDrawable(getResources(), specialPatternBitmap);
        specialPatternImageDrawable.setTileModeX(Shader.TileMode.REPEAT);
        specialPatternImage.setBackground(specialPatternImageDrawable);
        avatarImage.setImageBitmap(downloadedBitmap);
        return overlayLayout;
    }

    /**
     * Changes only the height inside the view's existing params and reassigns them so a new layout
     * is requested. A view with no params is left alone.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Overwrites only margins that are already positive, so a side whose margin is zero stays
     * zero. Note the argument order: top, left, bottom, right. The cast throws ClassCastException
     * when the view's params are not MarginLayoutParams.
     */
    private void setMargins(View view, int top, int left, int bottom, int right) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (p == null) {
            return;
        }
        if (p.topMargin > 0) p.topMargin = top;
        if (p.bottomMargin > 0) p.bottomMargin = bottom;
        if (p.leftMargin > 0) p.leftMargin = left;
        if (p.rightMargin > 0) p.rightMargin = right;
        view.setLayoutParams(p);
    }

    private class PictureSettings {
        private String title;
        private String content;
        private int offsetX;
        private int offsetY;
        private int padding;

        private String getTitle() {
            return title;
        }

        private int getPadding() {
            return padding;
        }

        private int getOffsetY() {
            return offsetY;
        }

        private int getOffsetX() {
            return offsetX;
        }

        private String getContent() {
            return content;
        }

        private void setTitle(String title) {
            this.title = title;
        }

        private void setPadding(int padding) {
            this.padding = padding;
        }

        private void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        private void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        private void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Sizes imageLayout, and overlayLayout when present, to the aspect-fit box and lays both out
     * immediately, so the theme methods called next see real heights. With no overlay it instead
     * clears overlayImage and drops snapshotBitmap.
     */
    private void applyOrientationLayout(int orientation) {
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        // In landscape the stored pair is passed swapped, which undoes updateLayoutSize's swap so
        // computeFitSize receives the real width and then the real height.
        int[] fitSize = isPortrait ? computeFitSize(pictureWidth, pictureHeight) : computeFitSize(pictureHeight, pictureWidth);
        int width = fitSize[0];
        int height = fitSize[1];
        ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageLayout.setLayoutParams(layoutParams);
        imageLayout.measure(
                View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        imageLayout.layout(0, 0, imageLayout.getMeasuredWidth(), imageLayout.getMeasuredHeight());
        if (overlayLayout == null) {
            overlayImage.setImageBitmap(null);
            snapshotBitmap = null;
            System.gc();
            return;
        }
        ViewGroup.LayoutParams overlayLayoutParams = overlayLayout.getLayoutParams();
        overlayLayoutParams.width = width;
        overlayLayoutParams.height = height;
        overlayLayout.setLayoutParams(overlayLayoutParams);
        overlayLayout.measure(
                View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        overlayLayout.layout(0, 0, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
    }

    /**
     * Width counterpart of setViewHeight, with the same rule for a view that has no params.
     */
    private void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Turns flings on a view into four direction callbacks, which do nothing here;
     * PictureSwipeListener overrides them. As an inner class it can only be created with an
     * enclosing activity instance.
     */
    public class SwipeListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public SwipeListener(Context context) {
            gestureDetector = new GestureDetector(context, new FlingListener());
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's answer. Because FlingListener.onDown returns true, the view
            // keeps receiving the rest of the gesture, and flings can be recognised.
            return gestureDetector.onTouchEvent(event);
        }

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance is compared in pixels and velocity in pixels per second, the units
             * GestureDetector reports.
             */
            private static final int VELOCITY_THRESHOLD = 100;
            private static final int DISTANCE_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            /**
             * Picks the axis that moved further; that axis must travel more than 100px at more
             * than 100px/s. A move of -250 on x and 40 on y at velocityX -800 counts as a left
             * swipe. Equal x and y distances match neither branch and return false.
             */
            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                boolean result = false;
                float distanceX = moveEvent.getX() - downEvent.getX();
                float distanceY = moveEvent.getY() - downEvent.getY();
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    result = true;
                } else if (Math.abs(distanceX) < Math.abs(distanceY)
                        && Math.abs(distanceY) > DISTANCE_THRESHOLD
                        && Math.abs(velocityY) > VELOCITY_THRESHOLD) {
                    if (distanceY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
                return result;
            }
        }
    }

    /**
     * Called only from confirmSave's OK button and runs on the UI thread. It renders the framed
     * picture at full size, saves it with the method matching the Android version, and shows a
     * toast for success or failure.
     */
    private void savePicture() {
        Bitmap pictureBitmap = renderPictureBitmap();

        boolean saved;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = saveToMediaStore(pictureBitmap) != null;
        } else {
            saved = saveToExternalStorage(pictureBitmap) != null;
        }

        String message = getString(saved ? R.string.PHOTO_SAVED : R.string.PHOTO_NOT_SAVED);
        showToast(message, true);
    }

    /**
     * Writes a quality-100 JPEG into <external storage>/PICTURE_FOLDER and creates the folder if
     * needed. Returns the path it wrote, or null when the file cannot be written.
     */
    private String saveToExternalStorage(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getPath();
        String locationName = path + File.separator + AppConstants.PICTURE_FOLDER;
        File folder = new File(locationName);
        if (!folder.exists()) {
            // If the folder cannot be created, opening the output file below fails and the method
            // returns null.
            folder.mkdirs();
        }
        String filenamePath = ImageFileNameGenerator.generateName();
        String fullFilenamePath = folder.getPath() + File.separator + filenamePath;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fullFilenamePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(out);
        }
        // Runs after the finally block has closed the stream, so the file is complete when
        // FileScanner receives it.
        new FileScanner(getApplicationContext(), new File(fullFilenamePath));
        return fullFilenamePath;
    }

    /**
     * Sends a saved file with ACTION_SEND. The MIME type comes from the path's extension, and the
     * file goes out as a FileProvider content URI with temporary read permission for the receiver.
     * getUriForFile throws IllegalArgumentException for a path outside the provider's configured
     * roots.
     */
    private void sharePicture(String fullFilenamePath) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(fullFilenamePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fullFilenamePath));
        intent.setType(mimeType);

        Uri sharedUri = FileProvider.getUriForFile(getApplicationContext(),
                FileUtils.getProviderAuthority(), file);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        startActivity(intent);
    }

    /**
     * Re-measures overlayLayout at its current size and captures it, drawing into a new RGB_565
     * bitmap when the cache gives nothing. It shows the capture in overlayImage and keeps a
     * mutable copy in snapshotBitmap. The layout must already have been laid out, because its
     * current width and height drive the measure. Does nothing without an overlay.
     */
    private void refreshSnapshot() {

        if (overlayLayout == null) {
            return;
        }
        overlayLayout.measure(
                View.MeasureSpec.makeMeasureSpec(overlayLayout.getWidth(), MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(overlayLayout.getHeight(), MeasureSpec.EXACTLY));
        overlayLayout.layout(0, 0, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
        overlayLayout.buildDrawingCache();
        Bitmap snapshot = overlayLayout.getDrawingCache();
        if (snapshot == null) {
            snapshot = Bitmap.createBitmap(overlayLayout.getWidth(), overlayLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(snapshot);
            overlayLayout.draw(canvas);
        }
        overlayImage.setImageBitmap(null);
        System.gc();
        overlayImage.setImageBitmap(snapshot);
        if (snapshotBitmap == null) {
            snapshotBitmap = snapshot.copy(snapshot.getConfig(), true);
        } else {
            snapshotBitmap = null;
            System.gc();
            snapshotBitmap = snapshot.copy(snapshot.getConfig(), true);
        }

    }

    /**
     * Rebuilds the overlay from scratch: it removes the old view, inflates the layout for the
     * number, sizes it with applyOrientationLayout, styles it, hides the live view and refreshes
     * the capture. Sizing must come before styling because the theme methods read the laid-out
     * height. Overlay 11 opens the caption panel; the others close it and hide the write button.
     */
    private void showOverlay(int currentOverlay) {
        FrameLayout cameraLayout = this.findViewById(R.id.camera_layout);
        View containLayout = cameraLayout.findViewById(R.id.overlay_picture_layout);
        // The presence test looks up overlay_picture_layout by id, but the view removed is
        // whatever overlayLayout currently refers to.
        if (containLayout != null) {
            cameraLayout.removeView(overlayLayout);
        }
        // Number 0 leaves no overlay; applyOrientationLayout below then clears overlayImage and
        // the snapshot.
        if (currentOverlay == 0) {
            overlayLayout = null;
        } else if (currentOverlay == 10) {
            overlayLayout = this.inflateInfoLayout3();
            cameraLayout.addView(overlayLayout);
        } else if (currentOverlay == 11) {
            overlayLayout = this.inflateInfoLayout1();
            cameraLayout.addView(overlayLayout);
        } else {
            overlayLayout = this.inflateInfoLayout2();
            cameraLayout.addView(overlayLayout);
        }
        Configuration config = getResources().getConfiguration();
        applyOrientationLayout(config.orientation);

        // The live layout is hidden in each branch, so overlayImage's capture is what the user
        // sees.
        if (currentOverlay != 0) {
            if (currentOverlay == 10) {
                writeButton.setVisibility(View.INVISIBLE);
                hideTextInput();
                overlayLayout = applyAvatarTheme(overlayLayout, currentOverlay);
                overlayLayout.setVisibility(View.INVISIBLE);
            } else if (currentOverlay == 11) {
                writeButton.setVisibility(View.VISIBLE);
                overlayLayout = applyTitleLayout(overlayLayout, currentOverlay);
                overlayLayout.setVisibility(View.INVISIBLE);
                // Comes after the layout is styled, so the caption panel is raised above the views
                // just added.
                showTextInput();
            } else {
                writeButton.setVisibility(View.INVISIBLE);
                hideTextInput();
                overlayLayout = applyPatternTheme(overlayLayout, currentOverlay);
                overlayLayout.setVisibility(View.INVISIBLE);
            }
        }
        refreshSnapshot();
    }

    /**
     * Stores the number, clears every thumbnail background and highlights the chosen one. It then
     * scrolls the strip when that thumbnail's left screen edge lies outside the strip's visible
     * bounds. Any number other than 2 to 11 highlights overlay1.
     */
    private void selectOverlay(int currentOverlay) {
        this.currentOverlay = currentOverlay;
        overlay1.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay2.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay3.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay4.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay5.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay6.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay7.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay8.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay9.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay10.setBackgroundColor(getResources().getColor(R.color.transparent));
        overlay11.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView imageToSelect = overlay1;
        switch(currentOverlay) {
            case 2: imageToSelect = overlay2; break;
            case 3: imageToSelect = overlay3; break;
            case 4: imageToSelect = overlay4; break;
            case 5: imageToSelect = overlay5; break;
            case 6: imageToSelect = overlay6; break;
            case 7: imageToSelect = overlay7; break;
            case 8: imageToSelect = overlay8; break;
            case 9: imageToSelect = overlay9; break;
            case 10: imageToSelect = overlay10; break;
            case 11: imageToSelect = overlay11; break;
        }
        imageToSelect.setBackgroundColor(Color.parseColor("#333333"));
        int start = imageToSelect.getLeft();
        int end = imageToSelect.getRight();
        int width = imageToSelect.getWidth();
        Rect scrollBounds = new Rect();
        slider.getGlobalVisibleRect(scrollBounds);
        int[] location = new int[2];
        imageToSelect.getLocationOnScreen(location);
        if (location[0] < scrollBounds.left || location[0] > scrollBounds.right) {
            // Combines the thumbnail's position inside the strip with the strip's screen left:
            // left 800, right 1000, width 200 and strip left 0 give (800+1000)/2 - 200 + 0 = 700.
            int scrollX = (start + end) / 2 - width + scrollBounds.left;
            slider.smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * Opens the caption panel filled with the saved caption, raised above the overlay views, and
     * forces the keyboard up for the field.
     */
    private void showTextInput() {
        textLayout.setVisibility(View.VISIBLE);
        inputText.setText(caption);
        // Puts the cursor after the last character so typing continues the existing caption.
        inputText.setSelection(inputText.getText().length());
        textLayout.bringToFront();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. An unreadable file, a missing
     * tag and flipped or transposed values all give 0. Being static synchronized, calls from any
     * thread run one at a time.
     */
    public static synchronized int readExifRotation(String fileFullPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fileFullPath);
        } catch (IOException e) {
            Log.e("TAG", "cannot read exif");
            e.printStackTrace();
        }
        int degreeRotation = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degreeRotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degreeRotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degreeRotation = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                }
            }
        }
        return degreeRotation;
    }

    /**
     * Downloads and decodes imageUrl into downloadedBitmap off the UI thread. Any IOException,
     * including a missing or malformed URL, leaves it null, and a stream that does not decode also
     * yields null. onPostExecute runs on the UI thread, so the first overlay is drawn only after
     * the download ends.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... strings) {
            try {
                URL url = new URL(imageUrl);
                try (InputStream inputStream = url.openStream()) {
                    downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (IOException e) {
                downloadedBitmap = null;
            }
            // The Long result carries no information; onPostExecute ignores it.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // Resets to overlay 1 whatever was selected while loading, then closes the spinner
            // last.
            currentOverlay = 1;
            showOverlay(currentOverlay);
            selectOverlay(currentOverlay);
            dismissProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void showMessage(String message) {
        showToast(message, true);
    }

    /**
     * Rotates about the centre and recycles the original, so callers must use only the returned
     * bitmap. Zero degrees or a null input come back unchanged. If memory runs out while rotating,
     * the unrotated original is returned. A 4000x3000 bitmap turned 90 degrees comes back
     * 3000x4000.
     */
    public static synchronized Bitmap rotateBitmap(Bitmap original, int degreeRotation) {
        if (0 != degreeRotation && original != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degreeRotation, original.getWidth() / 2f, original.getHeight() / 2f);
            try {
                Bitmap bmRotated = Bitmap.createBitmap(original, 0, 0,
                        original.getWidth(), original.getHeight(), matrix, true);
                if (original != bmRotated) {
                    original.recycle();
                    original = bmRotated;
                }
            } catch (OutOfMemoryError e) {

            }
        }
        return original;
    }

    /**
     * Spinner dialog that ignores the back key through its empty onBackPressed and ignores outside
     * touches, so only dismissProgress closes it.
     */
    public ProgressDialog createProgressDialog(final Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT) {
            @Override
            public void onBackPressed() {
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getText(R.string.IN_PROGRESS));
        return progressDialog;
    }

    /**
     * Recycles the three bitmaps the activity holds and passes the window's root view to
     * ViewCleaner; nothing may draw these bitmaps afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pictureBitmap != null) {
            pictureBitmap.recycle();
        }
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
        }
        if (downloadedBitmap != null) {
            downloadedBitmap.recycle();
        }
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Closes the caption panel and keyboard whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideTextInput();
    }

    /**
     * Uses the application context; shortDuration false gives LENGTH_LONG.
     */
    private void showToast(String message, boolean shortDuration) {
        Context context = getApplicationContext();
        if (context != null) {
            Toast.makeText(context, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Steps forward with wrap-around, so 11 goes back to 1. It hides the hint arrows, rebuilds the
     * overlay, highlights its thumbnail and slides the capture in from the left.
     */
    final void nextOverlay() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        currentOverlay++;
        if (currentOverlay > overlayCount) {
            currentOverlay = 1;
        }
        showOverlay(currentOverlay);
        selectOverlay(currentOverlay);
        overlayImage.startAnimation(slideInLeft);
    }

    /**
     * Steps back with wrap-around, so 1 goes to overlayCount (11), and slides the capture in from
     * the right.
     */
    final void previousOverlay() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        currentOverlay--;
        if (currentOverlay < 1) {
            currentOverlay = overlayCount;
        }
        showOverlay(currentOverlay);
        selectOverlay(currentOverlay);
        overlayImage.startAnimation(slideInRight);
    }

    private void checkSavePath(String from) {
    }

    /**
     * Sets the result before finish so the caller receives it, then requests a fade_in enter
     * animation and no exit animation.
     */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    public AlertDialog.Builder createAlertBuilder(final Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

    }

    /**
     * Inserts an image row under Pictures/PICTURE_FOLDER using RELATIVE_PATH, writes a quality-100
     * JPEG to the returned URI and returns that URI. Any exception along the way makes it return
     * null, and the finally block closes the stream in every case.
     */
    private Uri saveToMediaStore(Bitmap bitmap) {
        Uri imageUri = null;
        ContentResolver resolver = null;
        OutputStream outputStream = null;
        try {
            // A null bitmap returns before any row is inserted.
            if (bitmap == null) {
                return null;
            }
            resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            String imageFileName = ImageFileNameGenerator.generateName();
            // The MIME type is taken from the saved file's name, which is a .jpg like its bytes.
            String mimeType = FileUtils.getMimeType(imageFileName);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            String relativePath = Environment.DIRECTORY_PICTURES
                    + File.separator + AppConstants.PICTURE_FOLDER;
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = resolver.openOutputStream(imageUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            new FileScanner(getApplicationContext(), new File(imageUri.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
        return imageUri;
    }

    /**
     * Recomputes the picture space from the current display metrics, reserving 140dp of the height
     * in portrait and of the width in landscape. It then sizes frameLayout, refits the image and
     * overlay, and refreshes the capture. Portrait 1080x2340 at density 3 gives 140dp = 420px, so
     * pictureWidth is 1080 and pictureHeight 1920.
     */
    private void updateLayoutSize(int orientation) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            pictureHeight = metrics.heightPixels - dpToPx(140);
            pictureWidth = metrics.widthPixels;
        } else {
            pictureWidth = metrics.heightPixels;
            pictureHeight = metrics.widthPixels - dpToPx(140);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        // In landscape the long side is kept in pictureHeight, so the frame takes the pair swapped.
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        layoutParams.width = isPortrait ? pictureWidth : pictureHeight;
        layoutParams.height = isPortrait ? pictureHeight : pictureWidth;
        frameLayout.setLayoutParams(layoutParams);
        applyOrientationLayout(orientation);
        refreshSnapshot();
    }

    /**
     * Converts using the display density and truncates toward zero; 140dp at density 2.75 is
     * 385px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Back first closes an open caption panel; only a press with the panel closed leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (textLayout.getVisibility() == View.VISIBLE) {
            hideTextInput();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Recomputes every size from the live display metrics for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutSize(newConfig.orientation);
    }

    /**
     * Asks before saving. Releasing the back key is consumed so the dialog stays up, and outside
     * touches are ignored. The dialog is shown only while the activity is not finishing, so no
     * window is opened for an activity that is closing.
     */
    private void confirmSave() {
        AlertDialog.Builder alertDialogBuilder = createAlertBuilder(this);
        alertDialogBuilder
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Only the uncancelled key-up returns true; the key-down returns false.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .setTitle(getText(R.string.NOTIFY))
                .setMessage(getString(R.string.CONFIRM_SAVE_PICTURE))
                .setPositiveButton(getText(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HandlingPictureActivity.this.savePicture();
                            }
                        })
                .setNegativeButton(getText(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        if (!HandlingPictureActivity.this.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Decodes in two passes. The first reads only the bounds, then the sample size doubles while
     * half the sampled width or height still reaches MAX_IMAGE_EDGE. The second decodes at that
     * sample size and applies the EXIF rotation. For 4000x3000, 2000 reaches 1280 so the sample
     * becomes 2; then 1000 and 750 stop it, giving about 2000x1500.
     */
    private Bitmap decodeSampledBitmap(File file) {
        int degreeRotation = HandlingPictureActivity.readExifRotation(file.getAbsolutePath());
        int sample = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A file that cannot be decoded reports -1 bounds, which ends the loop at sample 1;
            // the second decode then returns null, and rotateBitmap passes that null through.
            while (options.outWidth / sample / 2 >= MAX_IMAGE_EDGE || options.outHeight / sample / 2 >= MAX_IMAGE_EDGE) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = new FileInputStream(file)) {
                return rotateBitmap(BitmapFactory.decodeStream(in, null, options), degreeRotation);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the extras, wires the thumbnails, arrows, save, close and caption buttons, and
     * measures the picture space. Only when the picture decodes does it size the layout, show the
     * spinner, start the download and build the permission request; otherwise it shows a toast and
     * finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handle_picture_layout);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        imageUrl = intent.getStringExtra("imageUrl");
        slider = this.findViewById(R.id.slider);
        findViewById(R.id.slider_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousOverlay();
            }
        });
        findViewById(R.id.slider_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextOverlay();
            }
        });
        overlay1 = findViewById(R.id.overlay1);
        overlay2 = findViewById(R.id.overlay2);
        overlay3 = findViewById(R.id.overlay3);
        overlay4 = findViewById(R.id.overlay4);
        overlay5 = findViewById(R.id.overlay5);
        overlay6 = findViewById(R.id.overlay6);
        overlay7 = findViewById(R.id.overlay7);
        overlay8 = findViewById(R.id.overlay8);
        overlay9 = findViewById(R.id.overlay9);
        overlay10 = findViewById(R.id.overlay10);
        overlay11 = findViewById(R.id.overlay11);
        overlay1.setOnClickListener(overlaySelectListener);
        overlay2.setOnClickListener(overlaySelectListener);
        overlay3.setOnClickListener(overlaySelectListener);
        overlay4.setOnClickListener(overlaySelectListener);
        overlay5.setOnClickListener(overlaySelectListener);
        overlay6.setOnClickListener(overlaySelectListener);
        overlay7.setOnClickListener(overlaySelectListener);
        overlay8.setOnClickListener(overlaySelectListener);
        overlay9.setOnClickListener(overlaySelectListener);
        overlay10.setOnClickListener(overlaySelectListener);
        overlay11.setOnClickListener(overlaySelectListener);
        FontLoader.load(getAssets(), "icons.ttf");
        int padding = getResources().getDimensionPixelSize(R.dimen.font_padding_15);
        ImageView save = this.findViewById(R.id.save);
        ImageView close = this.findViewById(R.id.close);
        leftArrow = this.findViewById(R.id.left);
        rightArrow = this.findViewById(R.id.right);
        leftArrow.setCompoundDrawables(DrawableHelper
                .fromXml(getResources(), R.xml.ic_caret_left), null, null, null);
        leftArrow.setCompoundDrawablePadding(padding);
        leftArrow.setPadding(padding / 2, 0, 0, 0);
        rightArrow.setCompoundDrawables(null, null, DrawableHelper
                .fromXml(getResources(), R.xml.ic_caret_right), null);
        rightArrow.setCompoundDrawablePadding(padding);
        rightArrow.setPadding(0, 0, padding / 2, 0);
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSave();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandlingPictureActivity.this.finish();
            }
        });
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideInRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_full);
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_full);
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ImageView picture = findViewById(R.id.picture);
        overlayImage = findViewById(R.id.overlay);
        frameLayout = findViewById(R.id.frame_layout);
        imageLayout = findViewById(R.id.image_layout);
        // Swipes on the picture step through overlays: a left swipe goes forward and a right swipe
        // goes back.
        picture.setOnTouchListener(new PictureSwipeListener(this, getApplicationContext()));

        textLayout = findViewById(R.id.text_layout);
        inputText = findViewById(R.id.inputText);
        textLayout.setVisibility(View.INVISIBLE);

        writeButton = findViewById(R.id.write);
        // Hidden until showOverlay reaches overlay 11.
        writeButton.setVisibility(View.INVISIBLE);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextInput();
            }
        });

        View inputTextSave = findViewById(R.id.inputTextSave);
        inputTextSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the text as the caption and rebuilds the current overlay, so overlay 11
                // draws the new title before the panel closes.
                EditText editText = findViewById(R.id.inputText);
                caption = editText.getText().toString();
                showOverlay(currentOverlay);
                hideTextInput();
            }
        });
        View inputTextCancel = findViewById(R.id.inputTextCancel);
        inputTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTextInput();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        // Same computation as updateLayoutSize, which runs again below once the picture has
        // loaded.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            pictureHeight = metrics.heightPixels - dpToPx(140);
            pictureWidth = metrics.widthPixels;
        } else {
            pictureWidth = metrics.heightPixels;
            pictureHeight = metrics.widthPixels - dpToPx(140);
        }
        String filePath = getIntent().getStringExtra("filePath");
        // With no path, or no file that decodes as a picture, the activity shows a warning and
        // finishes before any overlay or dialog is created.
        if (filePath == null) {
            showToast(getString(R.string.WARN_CAN_NOT_OPEN_FILE), true);
            finish();
            return;
        }
        File file = new File(filePath);
        // A missing file skips decoding and ends in the same warning-and-finish branch as a file
        // that does not decode.
        pictureBitmap = file.exists() ? decodeSampledBitmap(file) : null;
        if (pictureBitmap != null) {
            picture.setImageBitmap(pictureBitmap);
            // Comes after pictureBitmap is set, because computeFitSize returns a zero size without
            // it.
            updateLayoutSize(orientation);
            // Shown before the task starts, so it is up until onPostExecute dismisses it.
            progressDialog = createProgressDialog(this);
            progressDialog.show();
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.execute();
            // onGranted does nothing; onDenied shows a toast and finishes the activity.
            PermissionRequest permission = new PermissionRequest(this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied() {
                            showToast(getString(R.string.PERMISSION_WARN_WOW_CAMERA), true);
                            HandlingPictureActivity.this.finish();
                        }
                    });
            // From Android 13, reads are requested per media type (audio, images, video); earlier
            // versions request the storage read and write pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = permission
                        .addPermission(Manifest.permission.READ_MEDIA_AUDIO)
                        .addPermission(Manifest.permission.READ_MEDIA_IMAGES)
                        .addPermission(Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                permission = permission
                        .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            permission.setRationale(getString(R.string.PERMISSION_INFO_WOW_CAMERA));
            permission.start();
        } else {
            showToast(getString(R.string.WARN_CAN_NOT_OPEN_FILE), true);
            finish();
            return;
        }
    }
}

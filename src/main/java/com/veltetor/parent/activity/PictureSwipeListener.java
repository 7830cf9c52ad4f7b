/*
 * Links horizontal swipes on the picture to the activity's overlay stepping: a left swipe calls
 * nextOverlay and a right swipe calls previousOverlay. Vertical swipes do nothing.
 */
package com.veltetor.parent.activity;

import android.content.Context;

class PictureSwipeListener extends HandlingPictureActivity.SwipeListener {
    final HandlingPictureActivity activity;
    PictureSwipeListener(HandlingPictureActivity activity, Context context) {
        // The qualified super call supplies the enclosing activity instance that the inner
        // SwipeListener class requires.
        activity.super(context);
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft() {
        activity.nextOverlay();
    }

    @Override
    public void onSwipeRight() {
        activity.previousOverlay();
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }
}

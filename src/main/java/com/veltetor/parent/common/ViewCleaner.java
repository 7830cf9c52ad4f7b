package com.veltetor.parent.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a view tree's drawables and listeners when its screen is destroyed.
 */
public class ViewCleaner {

	public static void clean(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		view.setOnTouchListener(null);
		// An AdapterView refuses a click listener, even a null one.
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(null);
		} else {
			view.setOnClickListener(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				clean(group.getChildAt(i));
			}
		}
	}
}

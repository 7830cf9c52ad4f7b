package com.veltetor.parent.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Drawables kept in res/xml.
 */
public class DrawableHelper {

	/**
	 * The bounds are set to the intrinsic size, as TextView.setCompoundDrawables needs them.
	 */
	public static Drawable fromXml(Resources resources, int xmlId) {
		try {
			Drawable drawable = Drawable.createFromXml(resources, resources.getXml(xmlId));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("not a drawable: " + xmlId, e);
		}
	}
}

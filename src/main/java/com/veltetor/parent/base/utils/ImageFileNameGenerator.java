/*
 * Builds a JPEG file name from the current local time down to the millisecond, so two calls in the
 * same millisecond return the same name.
 */
package com.veltetor.parent.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileNameGenerator {

	private ImageFileNameGenerator() {
	}

	public static String generateName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

		return sdf.format(new Date()) + ".jpg";
	}
}

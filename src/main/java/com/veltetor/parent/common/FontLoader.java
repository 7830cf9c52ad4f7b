/*
 * Loads each asset font once and hands back the same Typeface after that; the cache is keyed by
 * asset name alone.
 */
package com.veltetor.parent.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each kept once loaded.
 */
public class FontLoader {
	private static final Map<String, Typeface> fonts = new HashMap<>();

	/**
	 * Synchronized, so two threads cannot both create and store the same font.
	 */
	public static synchronized Typeface load(AssetManager assets, String name) {
		Typeface typeface = fonts.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, name);
			fonts.put(name, typeface);
		}
		return typeface;
	}
}

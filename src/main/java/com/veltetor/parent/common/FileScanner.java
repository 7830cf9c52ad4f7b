package com.veltetor.parent.common;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a file to the media scanner, so that the gallery lists it.
 */
public class FileScanner {

	public FileScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}

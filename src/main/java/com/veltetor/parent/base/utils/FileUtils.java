/*
 * Static file helpers for recursive deletion and cache clearing, file name and MIME lookups, and
 * choosing an app storage folder by file type. init must run first, because getStorageFile and
 * getProviderAuthority read the package name, application and folder name it stores.
 * getStorageFile maps a file name to a MIME type and the MIME type to a standard media directory.
 * That directory leads to a folderName subfolder in app-specific or public external storage, which
 * is created if absent.
 */
package com.veltetor.parent.base.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

	private static String packageName;
	private static Application application;
	private static String folderName;

	private FileUtils() {
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearCache(Context context) {
		try {
			File cacheDir = context.getCacheDir();
			if (cacheDir != null && cacheDir.isDirectory()) {
				deleteRecursive(cacheDir);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete removes only empty
	 * directories. The first failed deletion stops the walk and returns false, leaving the
	 * remaining entries in place.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				if (!deleteRecursive(new File(fileOrDirectory, children[i])))
					return false;
			}
		}

		return fileOrDirectory.delete();
	}

	/**
	 * Returns the folder, not a file inside it; fileName only selects which media directory is
	 * used. Any value other than EXTERNAL_FILE goes to public storage.
	 */
	public static File getStorageFile(StorageDir storageDir, String fileName) {
		String directoryName = getDirectoryName(fileName);
		switch (storageDir) {
			case EXTERNAL_FILE:
				return FileUtils.getExternalFile(directoryName);
			case PUBLIC:
			default:
				return FileUtils.getPublicFile(directoryName);
		}
	}

	/**
	 * For example "clip.mp4" gives video/mp4 and so Movies, "photo.jpg" gives Pictures, and a name
	 * with an unknown extension gives Downloads.
	 */
	public static String getDirectoryName(String fileName) {
		String mimeType = getMimeType(fileName);
		if(isImage(mimeType)){
			return Environment.DIRECTORY_PICTURES;
		}
		else if (isVideo(mimeType)) {
			return Environment.DIRECTORY_MOVIES;
		}
		return Environment.DIRECTORY_DOWNLOADS;
	}

	private static File getExternalFile(String directory) {
		File file = new File(application.getExternalFilesDir(directory), folderName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static String getFileExtension(String filePath){
		return MimeTypeMap.getFileExtensionFromUrl(filePath);
	}

	public static String getFileName(ContentResolver resolver, @NonNull Uri uri) {
		String fileName = null;
		// Content URIs are asked for their display name first; when that yields nothing, or for
		// other schemes, the last path segment is used.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = resolver.query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (fileName == null) {
			fileName = uri.getPath();
			int cut = fileName.lastIndexOf('/');
			if (cut != -1) {
				fileName = fileName.substring(cut + 1);
			}
		}
		return fileName;
	}

	public static String getProviderAuthority(){
		return packageName + ".provider";
	}

	public static String getMimeType(String filePath) {
		if (filePath == null) {
			return null;
		}
		// With no dot, lastIndexOf returns -1, so the whole string is taken as the extension.
		String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
		return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
	}

	private static File getPublicFile(String directory) {
		File file = new File(Environment.getExternalStoragePublicDirectory(directory), folderName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static void init(Application app, String packageName, String folder) {
		FileUtils.packageName = packageName;
		FileUtils.application = app;
		FileUtils.folderName = folder;
	}

	public static boolean isImage(String mimeType) {
		return hasMimePrefix(mimeType, "image");
	}

	private static boolean hasMimePrefix(String mimeType, String prefix) {
		return mimeType != null && mimeType.startsWith(prefix);
	}

	public static boolean isVideo(String mimeType) {
		return hasMimePrefix(mimeType, "video");
	}

	public enum StorageDir {
		EXTERNAL_FILE, PUBLIC
	}
}

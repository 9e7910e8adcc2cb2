/*
 * Turns a URI from a file picker into a file system path. getPath returns file URIs directly and
 * sorts document URIs by provider authority. For downloads, media and plain content URIs, it
 * queries the provider's _data column through getDataColumn, which closes its cursor on every
 * path.
 */
package com.renranor.asforum.emoji;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

	/**
	 * File system path of a picked file: a file:// URI, a media or downloads document, a file on
	 * external storage, or any content:// URI whose provider has a _data column. null when the
	 * URI names no file.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest; for example, "image:42" splits into "image"
			// and "42".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped, so "primary:DCIM/a.jpg" becomes the external
				// storage directory plus "/DCIM/a.jpg". Other volumes end in null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A raw: id already holds the path; any other id must be numeric, or Long.valueOf
				// throws NumberFormatException.
				if (docId.startsWith("raw:")) {
					return docId.substring("raw:".length());
				}
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					// Other types are looked up in the general external files table by the id
					// after the colon.
					contentUri = MediaStore.Files.getContentUri("external");
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; an empty result gives null.
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (IllegalArgumentException e) {
			// the provider has no _data column
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

package com.alrarix.suit.smartsuit.photoeditor;

import android.webkit.MimeTypeMap;

/**
 * MIME type of a file from the extension of its name, or null when the name has none or it is
 * unknown.
 */
public class MimeTypes {

	/**
	 * With no dot, lastIndexOf gives -1, so the whole name is looked up as the extension.
	 */
	public static String getMimeType(String fileName) {
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}

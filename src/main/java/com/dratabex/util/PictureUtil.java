package com.dratabex.util;

import java.io.File;

/**
 * Picture file helpers.
 */
public class PictureUtil {

	/** Deletes the file made for a photo that was not taken (capture cancelled). */
	public static void deleteTempFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}

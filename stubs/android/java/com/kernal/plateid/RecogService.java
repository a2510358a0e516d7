// Stand-in for the plate-recognition SDK's RecogService. The app only sets its mode flag before
// opening the memory camera screen; recognition itself is typed by the operator in the stand-in
// camera screens.
package com.kernal.plateid;

public class RecogService {
	/** true: recognise from camera frames held in memory (MemoryCameraActivity). */
	public static boolean recogModel;
}

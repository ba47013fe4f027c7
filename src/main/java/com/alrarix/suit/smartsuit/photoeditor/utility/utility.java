package com.alrarix.suit.smartsuit.photoeditor.utility;

/**
 * GalleryJobsTest reads AppUrl by reflection, so keep it public and static.
 */
public class utility {

	/** The app id handed to new Facebook(...); the app's own id goes here. */
	public static final String FBID = "000000000000000";

	/** The store link that the mail text carries. */
	public static final String AppUrl = "https://play.google.com/store/apps/details?id=com.alrarix.suit.smartsuit.photoeditor";
}

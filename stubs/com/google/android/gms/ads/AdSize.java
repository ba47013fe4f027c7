/*
 * Stand-in for the ad service's banner size (not served by any registry here).
 */
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Sizeless here; the real BANNER is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}

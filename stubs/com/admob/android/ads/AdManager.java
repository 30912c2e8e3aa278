// Stand-in for AdMob's AdManager (no registry serves that SDK): keeps the publisher id and test devices.
package com.admob.android.ads;

public class AdManager {
	private static String publisherId;
	private static String[] testDevices;

	public static void setPublisherId(String id) {
		publisherId = id;
	}

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}

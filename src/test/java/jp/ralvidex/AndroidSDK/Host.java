/*
 * Sets up the shared fixture for the SDK's Robolectric tests. serve() writes one ad file into a
 * temporary folder, served by a single AdServer that is started on first use. It also resets
 * AdClient's cookies and CacheManager's storage, and points AdClient at that server through an
 * intent extra. Tests then build the example's MainActivity, find its AdView and call idleUntil or
 * loaded to run the main looper until the SDK has finished. last() reads the server's recorded
 * requests, and metaData() hands out the package's mutable meta-data bundles so a test can change
 * them before launching; serve() must run before base(), last() or lastRequest(), since server
 * stays null until then.
 */
package jp.ralvidex.AndroidSDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import jp.ralvidex.example.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the stand-in ad server on a temporary folder with AdClient pointed at it, the
 * example host's activities and meta-data, and the main looper run until the SDK is done.
 */
class Host {
	/**
	 * Created by the first serve() and reused by every later test in the same JVM; Host never
	 * stops it.
	 */
	static AdServer server;
	static File folder;

	/**
	 * AdServer is created with port 0, so the system picks a free port and the URL has to read it
	 * back here.
	 */
	static String base() {
		return "http://ads.colo.example:" + server.getPort();
	}

	/** Serves json for sz (and clears the SDK's static cookie and cache state). */
	static void serve(String sz, String json) throws Exception {
		((Map<?, ?>) ReflectionHelpers.getStaticField(AdClient.class, "cookies")).clear();
		// Nulling _storage makes each test start without the cache state an earlier test left
		// behind.
		ReflectionHelpers.setStaticField(CacheManager.class, "_storage", null);
		// The folder and server are made only once, so ad files written for other sizes by earlier
		// tests stay in the folder and are still served.
		if (server == null) {
			folder = Files.createTempDirectory("ads").toFile();
			for (String image : new String[] { "banner.png", "is.png", "skip.png" }) {
				// The path is relative to the working directory, so the tests must run where
				// stubs/adserver/ads exists.
				Files.copy(new File("stubs/adserver/ads", image).toPath(), new File(folder, image).toPath());
			}
			server = new AdServer(0, folder);
		}
		// Overwrites any earlier file for the same sz, so a test can change the answer between
		// loads.
		Files.writeString(new File(folder, sz + ".json").toPath(), json);
		// Clearing the list makes last() see only requests sent after this call.
		server.requests.clear();
		AdClient.setIntent(new Intent().putExtra("adapt_url", base() + AdServer.AD_PATH));
	}

	/** The last request for path, or null. */
	static Map<String, String> last(String path) {
		// The lock is held while iterating because the server's handler thread adds entries at the
		// same time.
		synchronized (server.requests) {
			// Scans from the end so that the newest matching request wins.
			for (int i = server.requests.size() - 1; i >= 0; i--) {
				if (server.requests.get(i).get("path").equals(path)) {
					return server.requests.get(i);
				}
			}
		}
		return null;
	}

	static Map<String, String> lastRequest() {
		return last(AdServer.AD_PATH);
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 400 times with 25 ms sleeps, about 10 seconds, running the queued
		// main-looper tasks each round. It returns without failing if done never turns true.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A last idle runs whatever was posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the activity's views exist
	 * when it returns.
	 */
	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The example's main activity showing the 320x50 ad json, once the AdView has finished. */
	static AdView banner(String json) throws Exception {
		serve("320x50", json);
		AdView adView = adView(main());
		loaded(adView);
		return adView;
	}

	/** The AdView that the example's main activity shows. */
	static AdView adView(Activity main) {
		ViewGroup content = main.findViewById(android.R.id.content);
		// Relies on the example layout: the content view's first child is a ViewGroup whose first
		// child is the AdView. Any other layout throws a ClassCastException here.
		return (AdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Turns the activity to the orientation, as a rotation of a device would. */
	static void rotate(ActivityController<?> controller, int orientation) {
		// Copies the current configuration so that only the orientation differs;
		// configurationChange then either recreates the activity or passes the new configuration
		// to it.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	static void loaded(AdView adView) throws InterruptedException {
		// Treats the AdView's private downloadPermission flag turning true as the end of loading.
		idleUntil(() -> (Boolean) ReflectionHelpers.getField(adView, "downloadPermission"));
	}

	static Bundle metaData(Class<?> activity) {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// A null activity selects the application-wide meta-data.
		if (activity == null) {
			return info.applicationInfo.metaData;
		}
		for (ActivityInfo a : info.activities) {
			if (a.name.equals(activity.getName())) {
				// An activity declared without meta-data gets an empty bundle here, so callers can
				// add keys to it.
				if (a.metaData == null) {
					a.metaData = new Bundle();
				}
				return a.metaData;
			}
		}
		// Reached when the activity is not declared in the package.
		return null;
	}

	/** Records the delegate calls in order. */
	static class Calls implements AdDelegateInterface {
		/**
		 * Synchronized so that callbacks arriving on other threads do not interleave their adds.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		JSONObject custom;

		public void onStartLoad(AdView adview) { log.add("start"); }
		public void onFinishLoad(AdView adview) { log.add("finish"); }
		public void onDisappear(AdView adview) { log.add("disappear"); }
		public void onAppear(AdView adview) { log.add("appear"); }
		public void onFailLoad(AdView adview) { log.add("fail"); }
		public void onReceiveCustomDefinition(AdView adview, JSONObject json) { log.add("custom"); custom = json; }
	}
}

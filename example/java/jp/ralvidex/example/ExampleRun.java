/*
 * Starts a local AdServer on the ad folder and launches the SDK's ISActivity with an intent that
 * points ad requests at that server, then prints what the IS screen showed. It then moves the main
 * looper's clock forward so the IS screen can start its next activity. It builds MainActivity from
 * that intent and polls until the AdView inside it has a view. Last it prints the ad command's
 * class, the view's size and, for an image, its bitmap size. The server is stopped on every path
 * out.
 */
package jp.ralvidex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;
import jp.ralvidex.AndroidSDK.AdClient;
import jp.ralvidex.AndroidSDK.AdView;
import jp.ralvidex.AndroidSDK.ISActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the example host app under Robolectric against the stand-in ad server and prints what
 * showed: the IS ad, the move to the next activity, and the banner. A run, not a test.
 * The ad folder is stubs/adserver/ads unless -Dads=FOLDER names another.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		// The port is read back through getPort below, so the adapt_url always matches wherever
		// the server listens.
		AdServer server = new AdServer(0, new File(System.getProperty("ads", "stubs/adserver/ads")));
		try {
			// The launcher's intent; the host hands it to AdClient, which sends the ad requests to adapt_url.
			Intent launch = new Intent(Intent.ACTION_MAIN)
					.putExtra("adapt_url", "http://ads.colo.example:" + server.getPort() + AdServer.AD_PATH);
			AdClient.setIntent(launch);
			// setup alone does not give the window focus; windowFocusChanged(true) delivers it as
			// a real launch would.
			ISActivity is = Robolectric.buildActivity(ISActivity.class, launch).setup().windowFocusChanged(true).get();
			LinearLayout root = is.getRootView();
			System.out.println("IS ad: type " + is.atomicType.get()
					+ (root == null ? "" : ", image " + describe(is.getImageView())
					+ ", skip button " + (root.getChildCount() > 1 ? describe((ImageView) root.getChildAt(1)) : "none")));

			// Robolectric's paused main looper runs delayed tasks only when its clock moves, so
			// these four seconds are simulated time, not real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(is).getNextStartedActivity();
			System.out.println("IS moved on to: " + (next == null ? "nothing" : next.getComponent().getClassName())
					+ (is.isFinishing() ? " (IS finished)" : ""));

			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			ViewGroup content = main.findViewById(android.R.id.content);
			AdView adView = (AdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			// Each pass sleeps real time and then runs whatever was posted back to the main
			// looper. After at most 100 × 50 ms, about five seconds, it gives up with the view
			// still null.
			for (int i = 0; i < 100 && adView.getAdView() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			View banner = adView.getAdView();
			Object command = ReflectionHelpers.getField(adView, "adCommand");
			System.out.println("Banner: " + (command == null ? "no command" : command.getClass().getSimpleName())
					+ ", " + (banner == null ? "no view" : banner.getClass().getSimpleName() + " "
					+ banner.getLayoutParams().width + "x" + banner.getLayoutParams().height
					+ (banner instanceof ImageView ? ", image " + describe((ImageView) banner) : "")));
		} finally {
			server.stop();
		}
	}

	private static String describe(ImageView view) {
		// instanceof is false for a null drawable too, so an empty view also reads as not loaded.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return "not loaded";
		}
		BitmapDrawable image = (BitmapDrawable) view.getDrawable();
		return image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + " px";
	}
}

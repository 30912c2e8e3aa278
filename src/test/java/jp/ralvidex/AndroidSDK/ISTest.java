/*
 * Tests ISActivity, the interstitial, under Robolectric against the Host ad server, using 280x330
 * ad files. Each test serves an ad and launches the activity through launch(), which also delivers
 * window focus. It then checks the ad request, the drawn views and the next started activity
 * through next(), idleFor() and back(). The interstitial moves on to the named or default next
 * activity when it is skipped, after a 4000 ms timeout, or at once when loading fails. When
 * ISActivity.onResume opens it for a result, it sets a result code instead of starting anything.
 * The timers run only as far as idleFor advances the main looper's clock.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import jp.ralvidex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The interstitial ISActivity. */
@RunWith(RobolectricTestRunner.class)
public class ISTest {
	/**
	 * AdServer fills in {{server}} with its own address, so the image and skip urls reach the
	 * images Host copied into its folder.
	 */
	static final String IS = BannerTest.json("{'type':'is','banner':{'url':'{{server}}/is.png','width':280,"
			+ "'height':300,'click_url':'http://www.example.com/is','use_click_url':true,"
			+ "'background_color':'336699','skip_image_url':'{{server}}/skip.png'}}");

	static ISActivity launch(Intent intent) {
		// Focus is delivered because the activity draws its image and skip views once it has
		// window focus, which the focus test below counts.
		return Robolectric.buildActivity(ISActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	static String next(ISActivity is) {
		Intent next = shadowOf(is).getNextStartedActivity();
		// Each call pops one intent from the shadow, so repeated calls see successive starts; it
		// gives null when nothing was started.
		return next == null ? null : next.getComponent().getClassName();
	}

	static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that are due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void back(ISActivity is) {
		is.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void isShowsImageAndSkipStartsNextActivityThenBannerSendsItsOrdWithTileTwo() throws Exception {
		Host.serve("280x330", IS);
		Bundle bundle = new Bundle();
		bundle.putString("k", "v");
		ISActivity is = launch(new Intent().putExtra(ISActivity.IS_Next_Activity_Bundle, bundle));
		// Kept so that the later banner request can be checked for the same ord.
		String ord = Host.lastRequest().get("ord");
		// 0xff336699 is the ad's background_color 336699 with full alpha.
		assertEquals(0xff336699, ((ColorDrawable) is.getRootView().getBackground()).getColor());
		assertEquals(280, ((BitmapDrawable) is.getImageView().getDrawable()).getBitmap().getWidth());
		is.getImageView().performClick();
		// Clicking the image starts an activity with the ad's click_url as its data.
		assertEquals("http://www.example.com/is", shadowOf(is).getNextStartedActivity().getDataString());
		ImageView skip = (ImageView) is.getRootView().getChildAt(1);
		assertEquals(60, ((BitmapDrawable) skip.getDrawable()).getBitmap().getWidth());
		skip.performClick();
		Intent next = shadowOf(is).getNextStartedActivity();
		// With no IS_Next_Activity_Name extra, MainActivity is started, and its name and the
		// caller's bundle are passed on in the intent.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next.getStringExtra(ISActivity.IS_Next_Activity_Name));
		assertEquals("v", next.getBundleExtra(ISActivity.IS_Next_Activity_Bundle).getString("k"));
		assertTrue(is.isFinishing());

		Host.serve("320x50", AdViewTest.BANNER);
		// MainActivity is built from the intent the interstitial started, so its banner request
		// repeats the interstitial's ord with tile 2.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.loaded(Host.adView(main));
		assertEquals(ord, Host.lastRequest().get("ord"));
		assertEquals("2", Host.lastRequest().get("tile"));
	}

	@Test
	public void timeoutStartsNamedActivityAndAfidComesFromExtraElseMetaData() throws Exception {
		Host.serve("280x330", IS);
		ISActivity is = launch(new Intent().putExtra(MetaData.KEY_AFID, "extra-afid")
				.putExtra(ISActivity.IS_Next_Activity_Name, AdWebActivity.class.getName()));
		assertEquals("extra-afid", Host.lastRequest().get("afid"));
		// At 3900 ms nothing has started; the next 100 ms reaches the 4000 ms timeout.
		idleFor(3900);
		assertNull(next(is));
		idleFor(100);
		assertEquals(AdWebActivity.class.getName(), next(is));
		launch(new Intent());
		// Without the extra, the afid comes from the manifest meta-data, which holds example-afid
		// in the example app.
		assertEquals("example-afid", Host.lastRequest().get("afid"));
	}

	@Test
	public void failedLoadMovesOnAtOnceAndBackCancelsTheTimer() throws Exception {
		// A body that is not json, and below a missing file that makes the server answer 404, both
		// move on without any idling.
		Host.serve("280x330", "not json");
		assertEquals(MainActivity.class.getName(), next(launch(new Intent())));
		new File(Host.folder, "280x330.json").delete();
		assertEquals(MainActivity.class.getName(), next(launch(new Intent())));

		Host.serve("280x330", IS);
		ISActivity is = launch(new Intent());
		// Back pressed before the timer fires cancels it, so nothing has started even 5000 ms
		// later.
		back(is);
		idleFor(5000);
		assertNull(next(is));
	}

	@Test
	public void focusChangesDrawTheIsOnceAndBackOrDestroyCancelsEveryTimer() throws Exception {
		Host.serve("280x330", IS);
		ISActivity is = Robolectric.buildActivity(ISActivity.class, new Intent()).setup().windowFocusChanged(true)
				.windowFocusChanged(false).windowFocusChanged(true).get();
		// Gaining, losing and gaining focus again still leaves exactly the image view and the skip
		// view.
		assertEquals(2, is.getRootView().getChildCount());
		// A second timer is started directly to check that back cancels it too.
		is.initTimer();
		back(is);
		idleFor(5000);
		assertNull(next(is));

		ActivityController<ISActivity> controller = Robolectric.buildActivity(ISActivity.class, new Intent()).setup()
				.windowFocusChanged(true);
		// Destroying the activity must also cancel the timer that focus started.
		controller.pause().stop().destroy();
		idleFor(5000);
		assertNull(next(controller.get()));
	}

	@Test
	public void reopenedIsReturnsResultTwoToItsCaller() throws Exception {
		Host.serve("280x330", IS);
		MainActivity caller = Host.main();
		// Called with the caller activity, onResume starts the interstitial for a result with
		// request code 1, and the same intent also shows up as the next started activity.
		ISActivity.onResume(caller);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(started.intent, shadowOf(caller).getNextStartedActivity());
		ISActivity skipped = launch(started.intent);
		skipped.getRootView().getChildAt(1).performClick();
		ISActivity timedOut = launch(started.intent);
		idleFor(4000);
		ISActivity backed = launch(started.intent);
		back(backed);
		for (ISActivity is : new ISActivity[] { skipped, timedOut, backed }) {
			// Skipping, timing out and pressing back all set this result code and start no next
			// activity.
			assertEquals(ISActivity.IS_Activity_Resume_Show_Back, shadowOf(is).getResultCode());
			assertNull(next(is));
		}
		assertTrue(skipped.isFinishing() && timedOut.isFinishing());
	}

	@Test
	public void medialetsIsShowsFourSecondsOnceVisibleAndMovesOnWhenDismissedOrAfterTenSeconds() throws Exception {
		Host.serve("280x330", BannerTest.json("{'type':'medialets'}"));
		ISActivity is = launch(new Intent());
		// Once visible, the medialets interstitial stays for 4000 ms, like an image one.
		idleFor(3900);
		assertNull(next(is));
		idleFor(100);
		assertEquals(MainActivity.class.getName(), next(is));

		is = launch(new Intent());
		((com.medialets.advertising.AdView) ReflectionHelpers.getField(is, "ISAdView")).dismiss();
		assertEquals(MainActivity.class.getName(), next(is));

		ActivityController<ISActivity> controller = Robolectric.buildActivity(ISActivity.class, new Intent()).create();
		// Cleared after create() so that the sync completion posted by the stub's start() reaches
		// no listener; the 10000 ms limit below is then what moves on.
		ReflectionHelpers.setField(com.medialets.advertising.AdManager.getInstance(), "syncListener", null);
		is = controller.start().resume().visible().windowFocusChanged(true).get();
		idleFor(9900);
		assertNull(next(is));
		idleFor(100);
		assertEquals(MainActivity.class.getName(), next(is));
	}
}

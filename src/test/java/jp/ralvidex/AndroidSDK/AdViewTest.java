/*
 * Exercises AdView through the helpers in BannerTest and Host. A manual view loads only when
 * reloadAd is called, and each reload replaces its one child view. The afid comes from the setter
 * first, then the activity's meta-data, then the application's. Landscape blocks requests unless
 * the portrait check is off. A stored ord and the IS flag shape only the next request.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;

import java.util.Arrays;

import jp.ralvidex.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The AdView itself. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	static final String BANNER = BannerTest.json("{'type':'banner','banner':{'url':'{{server}}/banner.png',"
			+ "'width':320,'height':50,'click_url':'http://www.example.com/'}}");

	@Test
	public void loadsShowsAndReloadsWithDelegateCalls() throws Exception {
		Host.Calls calls = new Host.Calls();
		AdView adView = BannerTest.manual(calls);
		Host.serve("320x50", BANNER);
		// Idling with nothing to wait for shows that building the view alone sends no request.
		Host.idleUntil(() -> true);
		assertTrue(Host.server.requests.isEmpty());
		BannerTest.reload(adView);
		assertEquals(Arrays.asList("start", "finish", "appear"), calls.log);
		View first = adView.getAdView();
		BannerTest.reload(adView);
		// After a second reload the AdView still holds one child, and it is the new view, so the
		// old one was taken out.
		assertEquals(1, adView.getChildCount());
		assertNotEquals(first, adView.getAdView());
		assertEquals(adView.getAdView(), adView.getChildAt(0));
	}

	@Test
	public void afidFromSetterElseActivityElseApplicationMetaData() throws Exception {
		Host.Calls calls = new Host.Calls();
		AdView adView = BannerTest.manual(calls);
		Host.serve("320x50", BANNER);
		BannerTest.reload(adView);
		assertEquals("example-afid", Host.lastRequest().get("afid"));

		Host.metaData(MainActivity.class).putString(MetaData.KEY_AFID, "activity-afid");
		BannerTest.reload(BannerTest.manual(calls));
		assertEquals("activity-afid", Host.lastRequest().get("afid"));

		// The setter wins over both meta-data values.
		adView.setAfid("own-afid");
		BannerTest.reload(adView);
		assertEquals("own-afid", Host.lastRequest().get("afid"));
	}

	@Test
	public void landscapeGetsNoAdUnlessThePortraitCheckIsOff() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		AdView adView = BannerTest.manual(new Host.Calls());
		Host.serve("320x50", BANNER);
		BannerTest.reload(adView);
		// In landscape the request is never sent, so this is more than the view being hidden.
		assertTrue(Host.server.requests.isEmpty());
		assertNull(adView.getAdView());
		adView.setUsePortraitCheck(false);
		BannerTest.reload(adView);
		assertTrue(adView.getAdView() != null);
	}

	@Test
	public void configurationChangeHidesAndShowsTheAd() throws Exception {
		Host.serve("320x50", BANNER);
		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		AdView adView = Host.adView(host.get());
		Host.loaded(adView);
		Host.rotate(host, Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, adView.getAdView().getVisibility());
		Host.rotate(host, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, adView.getAdView().getVisibility());
	}

	@Test
	public void storedOrdIsSentOnceAndTileTwoFollowsAnIs() throws Exception {
		AdView adView = BannerTest.manual(new Host.Calls());
		Host.serve("320x50", BANNER);
		AdEnvironment.setOrd("0123456789abcdef", adView.getContext());
		AdEnvironment.setISFlag(true, adView.getContext());
		// With the IS flag set, the first banner request carries the stored ord and tile 2. The
		// ord is used up, so the next request gets a new 16-character ord and tile 1.
		BannerTest.reload(adView);
		assertEquals("0123456789abcdef", Host.lastRequest().get("ord"));
		assertEquals("2", Host.lastRequest().get("tile"));
		BannerTest.reload(adView);
		assertNotEquals("0123456789abcdef", Host.lastRequest().get("ord"));
		assertEquals(16, Host.lastRequest().get("ord").length());
		assertEquals("1", Host.lastRequest().get("tile"));
	}
}

/*
 * Serves one ad JSON per test through Host and checks what AdView builds for each ad type,
 * including the Default fallback for unknown types and failed loads. The helpers here build a
 * manual AdView, reload it and wait, and read the next started activity and its AdWebStoreData;
 * AdViewTest and HelpersTest reuse them. Most checks follow a click or a bridge command to the
 * activity it starts, then build that activity to see what it shows.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import jp.ralvidex.AndroidSDK.adcommand.AdMob;
import jp.ralvidex.AndroidSDK.adcommand.Default;
import jp.ralvidex.AndroidSDK.adcommand.HTMLAd;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Each ad type in an AdView; the screen is 720 px wide, so toIphone(50) is 113. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerTest {
	/**
	 * The fragment stops after click_url: so each test appends its own click value and the closing
	 * braces. It is written with single quotes for json to swap.
	 */
	static final String BANNER = "'banner':{'url':'{{server}}/banner.png','width':320,'height':50,'click_url':";

	static String json(String json) {
		// Every apostrophe is swapped, values included, so test JSON written this way cannot hold
		// a literal single quote.
		return json.replace('\'', '"');
	}

	static Intent next(View view) {
		// The view's context must be an Activity or the cast throws. getNextStartedActivity also
		// removes the intent it returns, so each call sees the next one.
		return shadowOf((Activity) view.getContext()).getNextStartedActivity();
	}

	static AdWebStoreData storeData(Intent it) {
		assertEquals(AdWebActivity.class.getName(), it.getComponent().getClassName());
		return (AdWebStoreData) it.getSerializableExtra(AdWebStoreData.class.getName());
	}

	static AdView manual(Host.Calls calls) {
		// AdViewManual sends no request until reloadAd is called, as AdViewTest shows, so tests
		// can serve the JSON first.
		AdView adView = new AdViewManual(Host.main());
		adView.setDelegate(calls);
		return adView;
	}

	static void reload(AdView adView) throws InterruptedException {
		adView.reloadAd();
		Host.loaded(adView);
	}

	@Test
	public void bannerShowsImageAtScreenWidthAndOpensClickUrl() throws Exception {
		AdView adView = Host.banner(json("{'type':'banner'," + BANNER + "'http://www.example.com/'}}"));
		ImageView image = (ImageView) adView.getAdView();
		Host.idleUntil(() -> image.getDrawable() != null);
		// The bitmap keeps its served 320 px width while the view is stretched to the screen: 50 ×
		// 720 / 320 = 112.5, rounded to 113 px high.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(720, image.getLayoutParams().width);
		assertEquals(113, image.getLayoutParams().height);
		image.performClick();
		Intent it = next(adView);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://www.example.com/", it.getDataString());

		adView = Host.banner(json("{'type':'banner'," + BANNER + "'http://www.example.com/','expand_initial':true}}"));
		// With expand_initial set, the expand page opens as soon as the banner loads, with no
		// click, and it shows the banner image itself.
		Intent expand = next(adView);
		assertEquals(Host.base() + "/banner.png", storeData(expand).getData());
		ImageView shown = (ImageView) Robolectric.buildActivity(AdWebActivity.class, expand).setup().get().getMainView();
		Host.idleUntil(() -> shown.getDrawable() != null);
		assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void expandPingsClickUrlAndOpensExpandImage() throws Exception {
		AdView adView = Host.banner(json("{'type':'expand'," + BANNER + "'{{server}}/click'},'expand':{'url':"
				+ "'{{server}}/is.png','background_color':'336699','click_url':'http://www.example.com/x',"
				+ "'use_click_url':true,'close_delay':3000}}"));
		// A click both pings the banner's click_url on the server and opens AdWebActivity with the
		// expand image.
		adView.getAdView().performClick();
		Host.idleUntil(() -> Host.last("/click") != null);
		assertTrue(Host.last("/click") != null);
		AdWebActivity web = Robolectric.buildActivity(AdWebActivity.class, next(adView)).setup().get();
		ImageView expand = (ImageView) web.getMainView();
		Host.idleUntil(() -> expand.getDrawable() != null);
		// background_color has six hex digits and no alpha; the drawable's color comes back with a
		// full alpha byte, so 336699 becomes 0xff336699.
		assertEquals(0xff336699, ((ColorDrawable) expand.getBackground()).getColor());
		expand.performClick();
		assertEquals("http://www.example.com/x", shadowOf(web).getNextStartedActivity().getDataString());
		// Opening the expand's own click_url does not close the page; the 3000 ms close_delay
		// does, once the main looper's clock has moved that far.
		assertTrue(!web.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(web.isFinishing());
	}

	@Test
	public void inAppBannerOpensClickUrlInAdWebActivity() throws Exception {
		AdView adView = Host.banner(json("{'type':'inapp'," + BANNER + "'http://www.example.com/'}}"));
		adView.getAdView().performClick();
		AdWebActivity web = Robolectric.buildActivity(AdWebActivity.class, next(adView)).setup().get();
		assertEquals("http://www.example.com/", shadowOf((WebView) web.getMainView()).getLastLoadedUrl());
		assertEquals(2, web.getToolbarView().getChildCount());
	}

	@Test
	public void htmlAdShowsTemplateAndAnswersItsBridge() throws Exception {
		AdView adView = Host.banner(json("{'type':'html','banner':{'template':'<body>[[body]]</body>',"
				+ "'content':'<b>ad</b>','click_url':'http://www.example.com/?'}}"));
		WebView web = (WebView) ((ViewGroup) adView.getAdView()).getChildAt(0);
		// [[body]] in the template is replaced by the banner content, and the page is loaded with
		// a base URL.
		assertEquals("<body><b>ad</b></body>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(113, web.getLayoutParams().height);
		GlamJSAndroidBridge js = (GlamJSAndroidBridge) shadowOf(web).getJavascriptInterface("glamJs");
		// The open_expand click_url is appended to the banner's click_url, so id=1 after a
		// click_url ending in ? gives the full query URL.
		js.Glam_SendCommand("open_expand", "{'click_url':'id=1'}");
		assertEquals("http://www.example.com/?id=1", storeData(next(adView)).getData());
		js.Glam_SendCommand("open_browser", "{'click_url':'http://www.example.com/b'}");
		assertEquals("http://www.example.com/b", next(adView).getDataString());
		assertFalse(web.getSettings().getAllowFileAccess());
		// From here on, Robolectric throws when no activity can handle a started intent. The
		// nohandler link therefore checks that open_browser does not let that failure escape the
		// bridge.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		js.Glam_SendCommand("open_browser", "{'click_url':'nohandler:x'}");
		js.Glam_SendCommand("close_expand", "{}");
		assertTrue(((Activity) adView.getContext()).isFinishing());
	}

	@Test
	public void htmlAdExpandsToUrlOrTemplateWithoutClickUrl() throws Exception {
		// Each case gives the expand content, the AdWebType expected, the data expected and any
		// extra banner fields. A URL opens as a URL page, other content is wrapped by the expand
		// template as HTML, and an empty click_url leaves the URL unchanged.
		String[][] cases = { { "'http://www.example.com/e'", "URL", "http://www.example.com/e", "" },
				{ "'<i>big</i>','template':'<p>[[body]]</p>'", "HTML", "<p><i>big</i></p>", "" },
				{ "'http://www.example.com/e'", "URL", "http://www.example.com/e", ",'click_url':''" } };
		for (String[] c : cases) {
			HTMLAd ad = new HTMLAd(Host.main(), new JSONObject(json("{'banner':{'template':'[[body]]','content':''" + c[3] + "},"
					+ "'expand':{'content':" + c[0] + "}}")), null);
			// getAdView is called first so the HTMLAd has built its web view before getWebView is
			// read.
			ad.getAdView();
			((GlamJSAndroidBridge) shadowOf(ad.getWebView()).getJavascriptInterface("glamJs")).Glam_SendCommand("OPEN_EXPAND", "{}");
			AdWebStoreData data = storeData(next(ad.getAdView()));
			assertEquals(AdWebType.valueOf(c[1]), data.getType());
			assertEquals(c[2], data.getData());
		}
	}

	@Test
	public void customAdHandsItsJsonToTheDelegate() throws Exception {
		Host.Calls calls = new Host.Calls();
		AdView adView = manual(calls);
		Host.serve("320x50", json("{'type':'custom','fields':{'a':1}}"));
		reload(adView);
		// A custom ad builds no view; the delegate receives the whole JSON in its custom call,
		// then disappear.
		assertEquals(Arrays.asList("start", "finish", "custom", "disappear"), calls.log);
		assertEquals(1, calls.custom.getJSONObject("fields").getInt("a"));
		assertNull(adView.getAdView());
	}

	@Test
	public void hideShowsNothing() throws Exception {
		Host.Calls calls = new Host.Calls();
		AdView adView = manual(calls);
		Host.serve("320x50", json("{'type':'hide'}"));
		reload(adView);
		assertEquals(Arrays.asList("start", "finish", "disappear"), calls.log);
		// hide leaves the AdView with no children, not even a Default placeholder.
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void adMobTakesPublisherIdFromAdOrManifestElseDefault() throws Exception {
		Host.metaData(null).putString("Glam_ADMOB_TEST_DEVICES", "dev1");
		AdView adView = Host.banner(json("{'type':'admob','admob_id':'pub-ad'}"));
		assertTrue(adView.getAdView() instanceof com.admob.android.ads.AdView);
		assertEquals(720, adView.getAdView().getLayoutParams().width);
		assertEquals(113, adView.getAdView().getLayoutParams().height);
		assertEquals("pub-ad", ReflectionHelpers.getStaticField(com.admob.android.ads.AdManager.class, "publisherId"));
		// The test device from meta-data is listed after emulator.
		assertEquals(Arrays.asList("emulator", "dev1"), Arrays.asList((String[]) ReflectionHelpers.getStaticField(
				com.admob.android.ads.AdManager.class, "testDevices")));

		Host.metaData(null).putString("Glam_ADMOB_PUBLISHER_ID", "pub-manifest");
		Host.banner(json("{'type':'admob'}"));
		assertEquals("pub-manifest", ReflectionHelpers.getStaticField(com.admob.android.ads.AdManager.class, "publisherId"));

		Host.metaData(null).remove("Glam_ADMOB_PUBLISHER_ID");
		// With neither an admob_id nor publisher meta-data, the factory returns the Default
		// placeholder instead of an AdMob view.
		assertTrue(AdCommandFactory.create(adView.getContext(), new JSONObject(json("{'type':'admob'}")), adView, null) instanceof Default);
	}

	@Test
	public void medialetsBannerIsPreparedOnceShownAndDismissed() throws Exception {
		final boolean[] visible = { false };
		AdView adView = manual(new Host.Calls() {
			// The listener is attached when the delegate's onAppear fires; the flag then shows
			// that onAdVisible ran within the reload.
			public void onAppear(AdView view) {
				((com.medialets.advertising.AdView) view.getAdView()).setAdListener(new MedialetsListener() {
					public void onAdVisible(com.medialets.advertising.AdView ad) {
						visible[0] = true;
					}
				});
			}
		});
		Host.serve("320x50", json("{'type':'medialets','width':300,'height':250,'slot_name':'top'}"));
		reload(adView);
		View banner = adView.getAdView();
		assertTrue(banner instanceof com.medialets.advertising.BannerAdView);
		// width, height and slot_name pass from the ad JSON into the Medialets view's own fields.
		assertEquals(300, (int) ReflectionHelpers.getField(banner, "width"));
		assertEquals(250, (int) ReflectionHelpers.getField(banner, "height"));
		assertEquals("top", ReflectionHelpers.getField(banner, "slotName"));
		assertTrue(visible[0]);
		adView.dismiss();
		assertNull(banner.getParent());
	}

	@Test
	public void ormmaLoadsUrlAndMraidLoadsCreative() throws Exception {
		AdView adView = Host.banner(json("{'type':'ormma','url':'http://www.example.com/o'}"));
		WebView web = (WebView) ((ViewGroup) adView.getAdView()).getChildAt(0);
		// ormma loads its url into an OrmmaView at full width and 113 px high; mraid loads its
		// creative as data into a MraidView.
		assertEquals(org.ormma.view.OrmmaView.class, web.getClass());
		assertEquals("http://www.example.com/o", shadowOf(web).getLastLoadedUrl());
		assertEquals(720, web.getLayoutParams().width);
		assertEquals(113, web.getLayoutParams().height);

		adView = Host.banner(json("{'type':'mraid','creative':'<div>m</div>'}"));
		web = (WebView) ((ViewGroup) adView.getAdView()).getChildAt(0);
		assertTrue(web instanceof org.ormma.view.MraidView);
		assertEquals("<div>m</div>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void unknownTypeAndFailedLoadsShowDefault() throws Exception {
		AdView adView = Host.banner(json("{'type':'video'}"));
		View shown = adView.getAdView();
		assertEquals(Default.class, ReflectionHelpers.getField(adView, "adCommand").getClass());
		assertEquals(720, shown.getLayoutParams().width);
		assertEquals(113, shown.getLayoutParams().height);
		assertTrue(shown.getBackground() instanceof ColorDrawable);

		Host.Calls calls = new Host.Calls();
		adView = manual(calls);
		// Three failures follow: a body that is not JSON, a missing size file, and an adapt_url
		// that cannot be reached. Each one logs start and then fail.
		Host.serve("320x50", "not json");
		reload(adView);
		new File(Host.folder, "320x50.json").delete();
		reload(adView);
		AdClient.setIntent(new Intent().putExtra("adapt_url", "http://ads.colo.example:9" + adserver.AdServer.AD_PATH));
		reload(adView);
		assertEquals(Arrays.asList("start", "fail", "start", "fail", "start", "fail"), calls.log);
		// After the failures the AdView still holds exactly one child with a color background, the
		// Default view.
		assertEquals(1, adView.getChildCount());
		assertTrue(adView.getAdView().getBackground() instanceof ColorDrawable);
	}

	/** Medialets' listener with nothing to do. */
	static class MedialetsListener implements com.medialets.advertising.AdView.AdListener {
		public void onAdVisible(com.medialets.advertising.AdView adView) {}
		public void onFinishedLoadingView(com.medialets.advertising.AdView adView) {}
		public void onInterstitialDismissed(com.medialets.advertising.AdView adView) {}
		public void onNoAdsAvailable(com.medialets.advertising.AdView adView) {}
	}
}

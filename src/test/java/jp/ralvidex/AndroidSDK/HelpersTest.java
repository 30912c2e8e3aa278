/*
 * Checks the SDK's small helpers one by one, each built directly rather than through an AdView.
 * They are AdOnClick's three click setups, AnimationFactory's translate animation,
 * AdViewJSONMapping's getters and the glamJs bridge dispatch. The Medialets manager and listener
 * glue, Scaler's arithmetic, AdEnvironment's stored values and MetaData's lookup order follow.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.medialets.advertising.AdManager;
import com.medialets.advertising.BannerAdView;

import jp.ralvidex.AndroidSDK.medialets.MedialetsAdManager;
import jp.ralvidex.AndroidSDK.medialets.MedialetsImpl;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.AnimationFactory;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public helpers and the rules the ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	static JSONObject json(String json) throws Exception {
		return new JSONObject(BannerTest.json(json));
	}

	@Test
	public void adOnClickOpensBrowserOrAdWebActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		// setupBrowser starts ACTION_VIEW on the URL, and setupInAppBrowser opens AdWebActivity
		// with a URL page. setupExpand passes the expand data, background color, click URL and
		// use-click flag into AdWebStoreData in that order.
		AdOnClick.setupBrowser(activity, view, "http://www.example.com/b");
		view.performClick();
		assertEquals("http://www.example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
		AdOnClick.setupInAppBrowser(activity, view, "http://www.example.com/i");
		view.performClick();
		AdWebStoreData data = BannerTest.storeData(shadowOf(activity).getNextStartedActivity());
		assertEquals(AdWebType.URL, data.getType());
		assertEquals("http://www.example.com/i", data.getData());
		AdOnClick.setupExpand(activity, view, "http://www.example.com/e", "112233", "http://www.example.com/c", true);
		view.performClick();
		data = BannerTest.storeData(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList("http://www.example.com/e", "112233", "http://www.example.com/c", true),
				Arrays.asList(data.getData(), data.getBgColor(), data.getClickURL(), data.getUseClick()));
	}

	@Test
	public void animationTranslatesFromXToXAndFromYToY() throws Exception {
		Animation animation = AnimationFactory.create(json("{'translate':{'from_x':0,'from_y':50,'to_x':0,'to_y':0,'duration':300}}"));
		assertEquals(300, animation.getDuration());
		// initialize is needed before getTransformation can be sampled.
		animation.initialize(100, 100, 100, 100);
		animation.setStartTime(0);
		float[][] moves = new float[2][9];
		for (int i = 0; i < 2; i++) {
			Transformation t = new Transformation();
			// Sampling at 0 and 300 ms gives the start and end of the 300 ms run: y moves from 50
			// to 0 and x stays 0.
			animation.getTransformation(i * 300, t);
			t.getMatrix().getValues(moves[i]);
		}
		assertEquals(0, moves[0][Matrix.MTRANS_X], 0.01);
		assertEquals(50, moves[0][Matrix.MTRANS_Y], 0.01);
		assertEquals(0, moves[1][Matrix.MTRANS_Y], 0.01);
		// An alpha block and a translate missing to_y both give null.
		assertNull(AnimationFactory.create(json("{'alpha':{}}")));
		assertNull(AnimationFactory.create(json("{'translate':{'from_x':0,'from_y':50,'to_x':0,'duration':300}}")));
	}

	@Test
	public void jsonMappingReadsFieldsAndThrowsForMissingOnes() throws Exception {
		AdViewJSONMapping ad = new AdViewJSONMapping(json("{'type':'expand','banner':{'url':'u','width':300,'height':60,"
				+ "'click_url':'c'},'expand':{'url':'eu','background_color':'fff','click_url':'ec','use_click_url':true}}"));
		assertEquals(Arrays.asList("expand", "u", 300, 60, "c", "eu", "fff", "ec", true), Arrays.asList(ad.getType(),
				ad.getBannerImageUrl(), ad.getBannerWidth(), ad.getBannerHeight(), ad.getBannerClickUrl(),
				ad.getExpandImageUrl(), ad.getExpandBackgroundColor(), ad.getExpandClickUrl(), ad.getExpandUseClickUrl()));
		AdViewJSONMapping empty = new AdViewJSONMapping(json("{'banner':{},'expand':{}}"));
		// use_click_url defaults to false when it is missing, while every other getter throws
		// AdClientException for a missing field.
		assertFalse(empty.getExpandUseClickUrl());
		for (ThrowingRunnable missing : new ThrowingRunnable[] { empty::getType, empty::getBannerImageUrl,
				empty::getBannerWidth, empty::getBannerHeight, empty::getBannerClickUrl, empty::getExpandImageUrl,
				empty::getExpandBackgroundColor, empty::getExpandClickUrl }) {
			assertThrows(AdClientException.class, missing);
		}
	}

	@Test
	public void bridgeDispatchesCommandsCaseInsensitivelyAndDropsBadJson() {
		final List<String> calls = new ArrayList<String>();
		GlamJSAndroidBridge bridge = new GlamJSAndroidBridge() {
			protected void openExpand(JSONObject json) { calls.add("open_expand " + json.optInt("n")); }
			protected void closeExpand(JSONObject json) { calls.add("close_expand " + json.optInt("n")); }
			protected void resizeBanner(JSONObject json) { calls.add("resize_banner " + json.optInt("n")); }
			protected void openBrowser(JSONObject json) { calls.add("open_browser " + json.optInt("n")); }
		};
		assertEquals("android", bridge.getGlam_SDKUA());
		assertEquals("{device:'" + Build.MODEL + "',version:'" + Build.VERSION.RELEASE + "'}", bridge.getGlam_SDKENV());
		// Command names match in any case. A body that is not JSON and an unknown command are
		// dropped with no call and no exception.
		bridge.Glam_SendCommand("OPEN_EXPAND", "{\"n\":1}");
		bridge.Glam_SendCommand("close_expand", "{\"n\":2}");
		bridge.Glam_SendCommand("Resize_Banner", "{\"n\":3}");
		bridge.Glam_SendCommand("open_browser", "{\"n\":4}");
		bridge.Glam_SendCommand("open_browser", "{n:");
		bridge.Glam_SendCommand("open_window", "{}");
		assertEquals(Arrays.asList("open_expand 1", "close_expand 2", "resize_banner 3", "open_browser 4"), calls);
		// Every public bridge method must carry @JavascriptInterface and no other method may,
		// since only annotated methods can be reached from page script.
		for (Method method : GlamJSAndroidBridge.class.getDeclaredMethods()) {
			assertEquals(method.getName(), Modifier.isPublic(method.getModifiers()), method.isAnnotationPresent(JavascriptInterface.class));
		}
	}

	@Test
	public void medialetsManagerStartsSyncAndImplPreparesLoadedView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		AdManager.getInstance().setSyncListener(new AdManager.SyncListener() {
			public void onSyncStarted() {}
			public void onSyncComplete() { calls.add("synced"); }
			public void onSyncFailed(int errorCode) {}
		});
		new MedialetsAdManager(AdManager.getInstance()).start(activity);
		// The idle lets start's sync finish, which the listener records as synced.
		shadowOf(Looper.getMainLooper()).idle();
		BannerAdView view = new BannerAdView(activity);
		view.setSlotName("slot");
		view.setAdListener(new BannerTest.MedialetsListener() {
			public void onAdVisible(com.medialets.advertising.AdView adView) { calls.add("visible"); }
		});
		// onFinishedLoadingView on MedialetsImpl ends with the view's onAdVisible being called.
		new MedialetsImpl().onFinishedLoadingView(view);
		assertEquals(Arrays.asList("synced", "visible"), calls);
	}

	/**
	 * Builds a Scaler from bare metrics so that the screen size and density are exact.
	 */
	static Scaler scaler(int width, int height, float density) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = width;
		metrics.heightPixels = height;
		metrics.density = density;
		return new Scaler(metrics, RuntimeEnvironment.getApplication());
	}

	@Test
	public void scalerRatiosByOrientation() {
		Scaler portrait = scaler(720, 1280, 1.5f);
		assertTrue(portrait.isPortrait());
		// The asserts fit toIphone scaling by width/320 in portrait, 30 × 720/320 = 67.5 rounded
		// to 68, and by width/480 otherwise: 48 × 800/480 = 80 and 40 × 600/480 = 50.
		assertEquals(68, portrait.toIphone(30));
		// At density 1.5, 10 dip is 15 px and 30 px is 20 dip.
		assertEquals(15, portrait.convertDipToPx(10));
		assertEquals(20, portrait.convertPxToDip(30), 0.001);
		// getZoomRatio gives the smaller scale ratio, min(300/100, 400/200) = 2, and a zero height
		// leaves only 300/100 = 3. The two-argument form uses the 720 × 1280 screen: min(7.2, 6.4)
		// = 6.4.
		assertEquals(2.0, portrait.getZoomRatio(100, 200, 300, 400), 0.001);
		assertEquals(3.0, portrait.getZoomRatio(100, 200, 300, 0), 0.001);
		assertEquals(6.4, portrait.getZoomRatio(100, 200), 0.001);
		Scaler landscape = scaler(800, 480, 1);
		assertFalse(landscape.isPortrait());
		assertEquals(80, landscape.toIphone(48));
		Scaler square = scaler(600, 600, 1);
		// A square screen does not count as portrait.
		assertFalse(square.isPortrait());
		assertEquals(50, square.toIphone(40));
	}

	@Test
	public void environmentKeepsOrdUntilClearedAndTheIsFlag() {
		Context context = RuntimeEnvironment.getApplication();
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // a host app of today
		String ord = AdEnvironment.getOrd(context);
		// getOrd creates a 16-digit hex ord once and keeps returning it; setOrd(null) clears it,
		// so the next call makes a new one.
		assertTrue(ord.matches("[0-9a-f]{16}"));
		assertEquals(ord, AdEnvironment.getOrd(context));
		AdEnvironment.setOrd(null, context);
		assertNotEquals(ord, AdEnvironment.getOrd(context));
		// The IS flag starts false and keeps whatever value is set.
		assertFalse(AdEnvironment.getISFlag(context));
		AdEnvironment.setISFlag(true, context);
		assertTrue(AdEnvironment.getISFlag(context));
		assertTrue(AdEnvironment.getSid(context) != null);
		assertTrue(AdEnvironment.canUseAdClient());
	}

	@Test
	public void metaDataReadsActivityBeforeApplicationAndNextActivity() {
		// An afid in ISActivity's meta-data wins over the application's example-afid until it is
		// removed.
		Host.metaData(ISActivity.class).putString(MetaData.KEY_AFID, "is-afid");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ISActivity.class);
		Activity is = Robolectric.buildActivity(Activity.class, intent).get();
		MetaData metaData = new MetaData(is);
		// The next activity name is read from the meta-data of the activity the intent names; for
		// AdWebActivity there is none, so it is null.
		assertEquals("jp.ralvidex.example.MainActivity", metaData.getNextActivityName());
		assertEquals("is-afid", metaData.getAfid());
		Host.metaData(ISActivity.class).remove(MetaData.KEY_AFID);
		assertEquals("example-afid", metaData.getAfid());
		intent.setClass(RuntimeEnvironment.getApplication(), AdWebActivity.class);
		assertNull(new MetaData(Robolectric.buildActivity(Activity.class, intent).get()).getNextActivityName());
	}
}

/*
 * Drives AdWebActivity the way the SDK opens it: IntentFactory turns an AdWebStoreData into an
 * intent from a plain host activity, and Robolectric builds the web activity from that intent. The
 * tests cover a URL page with its Back and browser toolbar buttons and an HTML page closed through
 * the glamJs bridge. They also cover tel and mailto link handling, the result code and hiding the
 * content in landscape.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AdWebActivity opened through IntentFactory. */
@RunWith(RobolectricTestRunner.class)
public class AdWebActivityTest {
	static ActivityController<AdWebActivity> open(AdWebType type, String data) {
		// IntentFactory needs a running activity as its context, so a bare Activity is set up
		// first.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Intent it = IntentFactory.createAdWebActivity(host, new AdWebStoreData(type, data, true, "000000", true));
		return Robolectric.buildActivity(AdWebActivity.class, it).setup();
	}

	static WebView web(AdWebActivity activity) {
		return (WebView) activity.getMainView();
	}

	@Test
	public void urlPageWithToolbarBackAndBrowserButtons() {
		AdWebActivity web = open(AdWebType.URL, "http://www.example.com/").get();
		assertEquals("http://www.example.com/", shadowOf(web(web)).getLastLoadedUrl());
		// The toolbar's first child is Back; the second opens the page in the outside browser with
		// ACTION_VIEW.
		Button back = (Button) web.getToolbarView().getChildAt(0);
		Button browser = (Button) web.getToolbarView().getChildAt(1);
		assertEquals("Back", back.getText().toString());
		browser.performClick();
		Intent it = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://www.example.com/", it.getDataString());
		back.performClick();
		assertEquals(AdWebActivity.AdWebActivity_Show_Back, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
	}

	@Test
	public void htmlPageClosesThroughItsBridge() {
		AdWebActivity web = open(AdWebType.HTML, "<p>hi</p>").get();
		assertEquals("<p>hi</p>", shadowOf(web(web)).getLastLoadData().data);
		((GlamJSAndroidBridge) shadowOf(web(web)).getJavascriptInterface("glamJs")).Glam_SendCommand("close_expand", "{}");
		assertTrue(web.isFinishing());
	}

	@Test
	public void telAndMailtoLinksGoToPhoneAndMailApps() {
		AdWebActivity web = open(AdWebType.URL, "http://www.example.com/").get();
		WebView view = web(web);
		// Returning true means the activity handled the link itself and the WebView does not load
		// it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0312345678"));
		Intent call = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());
		// The mailto query is decoded: %20 and + both become spaces and %26 becomes &, so the body
		// A%26B+C arrives as A&B C.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:a@example.com?subject=Hi%20there&body=A%26B+C");
		Intent mail = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A&B C", mail.getStringExtra(Intent.EXTRA_TEXT));
		// Plain http links return false and are left for the WebView to load.
		assertTrue(!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/next"));
	}

	@Test
	public void backKeySetsResultAndLandscapeHidesContent() {
		ActivityController<AdWebActivity> controller = open(AdWebType.URL, "http://www.example.com/");
		AdWebActivity web = controller.get();
		Host.rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, web.getMainView().getVisibility());
		Host.rotate(controller, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, web.getMainView().getVisibility());
		// The hardware back key gives the same result code as the toolbar's Back button.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AdWebActivity.AdWebActivity_Show_Back, shadowOf(web).getResultCode());
	}
}

/*
 * Tests AdClient's request form, its kick and content fetches, and how it maps errors. It also
 * tests which adapt_url values are used and where the ga_adids cookie goes, and the image cache
 * with expiry when it opens. Requests go to Host's server or, when an adapt_url is rejected, to a
 * second AdServer on port 80.
 */
package jp.ralvidex.AndroidSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** AdClient and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
	static AdClient client() {
		AdClient client = new AdClient("afid1", "sid1");
		client.setUrl("jp.host");
		client.setOrd("ord1");
		return client;
	}

	@Test
	public void loadPostsTheFormAndKickAndContentStreamFetch() throws Exception {
		Host.serve("320x50", AdViewTest.BANNER);
		assertEquals("banner", client().load("320x50").getString("type"));
		Map<String, String> form = Host.lastRequest();
		// sent and names line up by index; each assert's message is the field name, so a failure
		// says which field differs.
		String[] sent = { "afid1", "320x50", "sid1", "m", "jp.host", "ord1", "1", Build.MODEL, Build.VERSION.RELEASE,
				"app", "11", "Android", Locale.getDefault().getLanguage() };
		String[] names = { "afid", "sz", "sid", "type", "url", "ord", "tile", "mdname", "mdver", "mdfrom", "mdsdkver",
				"mdgroup", "mdlang" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], sent[i], form.get(names[i]));
		}
		AdClient.kickUrl(Host.base() + "/kick");
		Host.idleUntil(() -> Host.last("/kick") != null);
		assertNotNull(Host.last("/kick"));
		assertArrayEquals(Files.readAllBytes(new File(Host.folder, "skip.png").toPath()),
				AdClient.getContentStream(Host.base() + "/skip.png").readAllBytes());
	}

	@Test
	public void non200IsIOExceptionAndNotJsonIsAdClientException() throws Exception {
		Host.serve("320x50", "<html>not json</html>");
		assertThrows(AdClientException.class, () -> client().load("320x50"));
		// A size with no served JSON gets a non-200 answer, which load turns into IOException; a
		// 200 answer that is not JSON gives AdClientException.
		assertThrows(IOException.class, () -> client().load("1x1"));
	}

	@Test
	public void adaptUrlOnlyInsideColoAndCookieOnlyToAdsExampleUntilExpiry() throws Exception {
		Host.serve("320x50", AdViewTest.BANNER);
		AdServer defaultRoute = new AdServer(80, Host.folder);
		try {
			// Three rejected adapt_url forms: a host that only begins with the colo name, a
			// non-http scheme, and no URL at all. Each request reaches port 80 with the cookie.
			for (String outside : new String[] { "http://ads.colo.example.other/x", "ftp://ads.colo.example/x", "x" }) {
				AdClient.setIntent(new Intent().putExtra("ga_adids", "ids1").putExtra("adapt_url", outside));
				client().load("320x50");
				assertEquals("ga_adids=ids1", defaultRoute.requests.get(defaultRoute.requests.size() - 1).get("Cookie"));
			}
			AdClient.setIntent(new Intent().putExtra("adapt_url", Host.base() + AdServer.AD_PATH));
			client().load("320x50");
			assertNull(Host.lastRequest().get("Cookie"));

			Map<String, AdClient.CookieValue> cookies = ReflectionHelpers.getStaticField(AdClient.class, "cookies");
			for (AdClient.CookieValue cookie : cookies.values()) {
				// Moving every stored cookie's expiry one millisecond into the past makes the next
				// load drop them all.
				cookie.expire = new Date(System.currentTimeMillis() - 1);
			}
			client().load("320x50");
			assertNull(defaultRoute.requests.get(defaultRoute.requests.size() - 1).get("Cookie"));
			// Four requests reached port 80: the three from the loop and this last one.
			assertEquals(4, defaultRoute.requests.size());
			assertTrue(cookies.isEmpty());
		} finally {
			defaultRoute.stop();
		}
	}

	@Test
	public void cacheServesStoredBytesWithoutTheNetwork() throws Exception {
		Host.serve("320x50", AdViewTest.BANNER);
		Context context = RuntimeEnvironment.getApplication();
		File image = new File(Host.folder, "once.png");
		Files.copy(new File(Host.folder, "banner.png").toPath(), image.toPath());
		byte[] first = CacheManager.getStream(context, Host.base() + "/once.png").readAllBytes();
		assertArrayEquals(Files.readAllBytes(image.toPath()), first);
		// Deleting the source file shows that the second read comes from the cache, not the
		// server.
		image.delete();
		assertArrayEquals(first, CacheManager.getStream(context, Host.base() + "/once.png").readAllBytes());
	}

	@Test
	public void expiredItemsAreRemovedWhenTheStorageOpens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CacheStorageSQLite storage = new CacheStorageSQLite(context, "GlamCache");
		long now = System.currentTimeMillis();
		for (String key : new String[] { "old", "fresh", "minute" }) {
			CacheItem item = new CacheItem();
			item.setKey(key);
			item.setData(key.getBytes());
			// old is one day and one millisecond old (86400001 ms), minute is 60 s old, and fresh
			// is new.
			item.setLastAccess(new Date(now - (key.equals("old") ? 86400001L : key.equals("minute") ? 60000L : 0L)));
			storage.store(item);
		}
		// Clearing the static storage makes getStorage open it again, and opening removes expired
		// items, so old, just over a day old, is gone while fresh stays.
		ReflectionHelpers.setStaticField(CacheManager.class, "_storage", null);
		CacheStorage opened = CacheManager.getStorage(context);
		assertNull(opened.fetch("old"));
		assertArrayEquals("fresh".getBytes(), opened.fetch("fresh").getData());
		storage.setExpireSec(30);
		// With the limit at 30 s, the minute-old item now counts as expired, while fresh does not.
		storage.cleanExpires();
		assertNull(opened.fetch("minute"));
		assertNotNull(opened.fetch("fresh"));
	}
}

/*
 * Fetches ad definitions from an ad server over HTTP, and offers helpers for reading content
 * streams and firing tracking URLs. setIntent stores short-lived values from a launching Intent in
 * a static map that every instance shares. fetchData later turns the values still live into a
 * request cookie or an alternate endpoint. It then posts the instance's fields plus device details
 * as a UTF-8 form and returns the body, which load parses as JSON. setIntent must therefore run
 * before the load that needs its values, and within their one-minute lifetime.
 */
package jp.ralvidex.AndroidSDK;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdClient {
	private String afid = null;
	private String sid = null;
	private String type = null;
	private String url = null;
	private String ord = null;
	/**
	 * Sent as the tile form field; it starts at "1", and AdView sets it to "2" when the stored IS
	 * flag is on.
	 */
	private String tile = "1";
	private String orientation = null;
	private static final String ADSRV_URL = "http://ads.example/jp/smartphone_app.act";
	/**
	 * Used as both the connect and the read timeout by fetchData and getContentStream; both APIs
	 * read the value as milliseconds.
	 */
	private static final int timeoutSec = 8000;
	/**
	 * Keyed by name and shared by all instances, so a later setIntent overwrites an earlier value
	 * of the same name; expired entries are pruned only in fetchData.
	 */
	private static HashMap<String, CookieValue> cookies = new HashMap<String, CookieValue>();

	/**
	 * Copies the ga_adids and adapt_url extras into the static map, each expiring 60000 ms from
	 * now. A null intent or a missing extra leaves the map unchanged. The domain stored with
	 * adapt_url is what fetchData checks that URL's host against.
	 */
	public static void setIntent(Intent intent) {
		if (intent != null) {
			Log.d("AdClient", "setIntent");
			if (intent.getStringExtra("ga_adids") != null) {
				Log.d("intent.getStringExtra(ga_adids)",
						intent.getStringExtra("ga_adids"));
				CookieValue cv = new CookieValue("ga_adids",
						intent.getStringExtra("ga_adids"), ".ads.example", new Date(
								System.currentTimeMillis() + 60000));
				cookies.put("ga_adids", cv);
			}

			if (intent.getStringExtra("adapt_url") != null) {
				Log.d("intent.getStringExtra(adapt_url)",
						intent.getStringExtra("adapt_url"));
				CookieValue cv = new CookieValue("adapt_url",
						intent.getStringExtra("adapt_url"), ".colo.example", new Date(
								System.currentTimeMillis() + 60000));
				cookies.put("adapt_url", cv);
			}
		}
	}

	/**
	 * Holds one stored extra; fetchData reads the package-visible fields directly.
	 */
	static class CookieValue {
		String name;
		String value;
		String url;
		Date expire;

		public CookieValue(String name, String value, String url, Date expire) {
			this.name = name;
			this.value = value;
			this.url = url;
			this.expire = expire;
		}
	}

	public AdClient(String argAfid, String argSid) {
		this.setAfid(argAfid);
		this.setSid(argSid);
		this.setType("m");
	}

	public String getAfid() {
		return afid;
	}

	public void setAfid(String argAfid) {
		this.afid = argAfid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String argSid) {
		this.sid = argSid;
	}

	public String getType() {
		return type;
	}

	public void setType(String argType) {
		this.type = argType;
	}

	public void setOrientation(String argOri){
		this.orientation = argOri;
	}
	
	public String getOrientation(){
		return this.orientation;
	}
	
	public static int getTimeoutSec() {
		return timeoutSec;
	}

	/**
	 * Builds a new client on each call, so the only cookies sent are those rebuilt from the static
	 * map. Any status other than 200 raises an IOException with no message, and network failures
	 * propagate from execute.
	 */
	public String fetchData(String sz) throws IOException,
			IllegalArgumentException {
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams httpParams = hc.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				AdClient.getTimeoutSec());
		HttpConnectionParams.setSoTimeout(httpParams,
				AdClient.getTimeoutSec());
		String adaptUrl = ADSRV_URL;
		// Only unexpired entries are used. ga_adids becomes a cookie for .ads.example with a fresh
		// one-minute expiry, and adapt_url replaces the endpoint only when isInDomain accepts it.
		if (!cookies.isEmpty()) {
			CookieStore cs = hc.getCookieStore();
			Date date = new Date();
			ArrayList<String> removeKeys = new ArrayList<String>();
			for (String k : cookies.keySet()) {
				CookieValue cv = cookies.get(k);
				if (cv.expire.before(date)) {
					removeKeys.add(k);
				} else {
					if ("ga_adids".equals(k)) {
						BasicClientCookie c = new BasicClientCookie(k,
								cv.value);
						c.setDomain(".ads.example");
						c.setExpiryDate(new Date(System.currentTimeMillis()
								+ 60000));
						cs.addCookie(c);
						Log.d("ga_adids", cv.value);
					} else if ("adapt_url".equals(k)
							&& isInDomain(cv.value, cv.url)) {
						adaptUrl = cv.value;
					}
				}
			}
			// Expired keys are collected during the loop and removed afterwards, because removing
			// from the HashMap while iterating its key set would throw
			// ConcurrentModificationException.
			for (String k : removeKeys) {
				cookies.remove(k);
			}
			hc.setCookieStore(cs);
		}
		Log.d("execute adapt_url", adaptUrl);
		HttpPost post = new HttpPost(adaptUrl);

		// The device fields come from the getMd methods, so each request reports the model, OS
		// release and locale current at that moment.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("afid", getAfid()));
		params.add(new BasicNameValuePair("sz", sz));
		params.add(new BasicNameValuePair("sid", getSid()));
		params.add(new BasicNameValuePair("type", this.getType()));
		params.add(new BasicNameValuePair("url", this.getUrl()));
		params.add(new BasicNameValuePair("ord", this.getOrd()));
		params.add(new BasicNameValuePair("tile", this.getTile()));
		params.add(new BasicNameValuePair("mdname", getMdname()));
		params.add(new BasicNameValuePair("mdver", getMdver()));
		params.add(new BasicNameValuePair("mdfrom", getMdfrom()));
		params.add(new BasicNameValuePair("mdsdkver", getMdsdkver()));
		params.add(new BasicNameValuePair("mdgroup", getMdgroup()));
		params.add(new BasicNameValuePair("mdlang", getMdlang()));

		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		Log.d("GlamAd", params.toString());
		HttpResponse response = hc.execute(post);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.d("GlamAd", String.format("STATUS: %d", response
					.getStatusLine().getStatusCode()));
			throw new IOException();
		}

		HttpEntity entity = response.getEntity();
		String datas = EntityUtils.toString(entity);
		Log.d("GlamAd", datas);
		return datas;
	}

	private static boolean isInDomain(String value, String domain) {
		if (value == null || domain == null) {
			return false;
		}
		try {
			URL u = new URL(value);
			String protocol = u.getProtocol();
			if (!"http".equalsIgnoreCase(protocol)
					&& !"https".equalsIgnoreCase(protocol)) {
				return false;
			}
			String host = u.getHost();
			if (host == null || host.length() == 0) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			String base = domain.toLowerCase(Locale.US);
			if (base.startsWith(".")) {
				base = base.substring(1);
			}
			return host.equals(base) || host.endsWith("." + base);
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * A body that is not a JSON object is printed and reported as AdClientException, while
	 * transport and status failures stay IOException.
	 */
	public JSONObject load(String sz) throws IOException, AdClientException,
			IllegalArgumentException {
		String rawData = this.fetchData(sz);

		JSONObject ret = null;
		try {
			ret = new JSONObject(rawData);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AdClientException();
		}

		return ret;
	}

	/**
	 * Opens a GET with the same timeouts and returns the body stream, which the caller must close;
	 * error statuses surface as IOException from getInputStream.
	 */
	public static InputStream getContentStream(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setRequestMethod("GET");
		conn.setConnectTimeout(AdClient.getTimeoutSec());
		conn.setReadTimeout(AdClient.getTimeoutSec());

		conn.connect();

		return conn.getInputStream();
	}

	public static InputStream getContentStream(String url) throws IOException {
		return AdClient.getContentStream(new URL(url));
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrd() {
		return ord;
	}

	public void setOrd(String ord) {
		this.ord = ord;
	}

	public String getTile() {
		return tile;
	}

	public void setTile(String tile) {
		this.tile = tile;
	}

	public String getMdname() {
		return android.os.Build.MODEL;
	}

	public String getMdver() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getMdfrom() {
		return "app";
	}

	public String getMdsdkver() {
		return "11";
	}

	public String getMdgroup() {
		return "Android";
	}

	public String getMdlang() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Fires a GET on a background thread and discards the response; failures are only printed, so
	 * the caller gets no signal of success.
	 */
	public static void kickUrl(String url) {
		AdClient.asyncKickTask task = new AdClient.asyncKickTask();
		task.execute(url);
	}

	/**
	 * Uses only url[0] and returns null when the request throws.
	 */
	static class asyncKickTask extends AsyncTask<String, Integer, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(String... url) {
			HttpClient hc = new DefaultHttpClient();
			HttpGet get = new HttpGet(url[0]);

			HttpResponse response = null;

			try {
				response = hc.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}
	}
}

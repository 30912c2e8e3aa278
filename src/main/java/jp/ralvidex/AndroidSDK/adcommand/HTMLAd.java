/*
 * Shows an HTML banner in a WebView and opens its expanded content when the page asks. The
 * constructor parses the "banner" and optional "expand" sections into the banner page and an
 * expand target, which is either a URL or a built page. getAdView lazily builds a vertical
 * LinearLayout holding a WebView that loads the banner page. The page calls back through the JsObj
 * bridge registered as "glamJs". Those callbacks open the expand target in AdWebActivity, finish
 * the hosting activity, or open a click URL in the system browser. The context must be an
 * Activity, since the metrics code and the bridge cast to it.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.AdWebActivity;
import jp.ralvidex.AndroidSDK.Scaler;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class HTMLAd implements AdCommand {

	/** private constants */
	private static final String MATCH_URL = "^(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	
	/**  root view for the Ad */
	protected View _adView = null;

	/** This is original web view */
	protected WebView _webView = null;

	/** Json Data */
	protected JSONObject _adData = null;

	/** banner width */
	protected int _width = 320;

	/** banner height */
	protected int _height = 50;

	/** context */
	protected Context _context = null;	
	
	private WebViewClient _bannerClient = null;
	private WebViewClient _expandClient = null;

	private Handler _handler = null;
	
	private Animation animation = null;

	private int _ratioWidth = 0;
	private int _ratioHeight = 0;
	
	private AdWebType _adWebType;
	
	/**
	 * Set only when the banner has a non-empty click_url; openExpand then appends the page's
	 * click_url to _expandContent.
	 */
	private boolean hasClickUrl = false;
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 * @param adData
	 *            JSONObject
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public HTMLAd(Context context, JSONObject adData,Handler handler) throws IOException, JSONException {
		_context = context;
		_adData = adData;
		_handler = handler;
		// Parsing happens here, so malformed JSON makes construction fail before any view exists.
		_init();		
	}

	/**
	 * initialize
	 * 
	 */
	private void _init() throws JSONException, IOException {
		mapAdSetting(_adData);
	}
	
	/** the banner page, and what open_expand opens: a URL or a page */
	protected String _bannerHtml = null;
	protected String _expandContent = null;
	
	/**
	 * mapAdSetting
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void mapAdSetting(JSONObject json) throws JSONException, IOException {
		// Reads from the _adData field, not the parameter, so the constructor must set that field
		// first.
		JSONObject banner = _adData.getJSONObject("banner");
		_bannerHtml = buildContentHtml(banner.getString("template"),banner.getString("content"));
		if(banner.has("width")){
			_width = banner.getInt("width");
		}		
		if(banner.has("height")){
			_height = banner.getInt("height");
		}
		// There are three outcomes. A non-empty click_url makes the expand target that URL. A
		// missing click_url, or an empty one with an "expand" section, goes to the catch. An empty
		// one with no "expand" section leaves _adWebType and _expandContent null.
		try{
			if(!banner.getString("click_url").equals("")){
				hasClickUrl = true;
				_adWebType = AdWebType.URL;
				_expandContent = banner.getString("click_url");
			}else if(_adData.has("expand")){
				// Thrown only so that the catch block's expand parsing is reused.
				throw new JSONException("click_url is empty");
			}
		}catch(JSONException e){
			// A missing "expand" section here throws a JSONException out of the constructor.
			JSONObject expand = _adData.getJSONObject("expand");
			if(expand.getString("content").matches(MATCH_URL)){
				_adWebType = AdWebType.URL;
				_expandContent = expand.getString("content");
			}else{
				_adWebType = AdWebType.HTML;
				_expandContent = buildContentHtml(expand.getString("template"),expand.getString("content"));
			}
		}
	}

	/**
	 * build html file
	 * 
	 *     
	 * @param template
	 * @param body
	 * @return
	 */
	private String buildContentHtml(String template,String body) {
		// Replaces every "[[body]]" marker, so "<div>[[body]]</div>" with "Hi" gives
		// "<div>Hi</div>". A template without the marker is returned unchanged.
		return template.replace("[[body]]", body);
	}

	/**
	 * set View
	 * @param adview
	 */
	public void setAdView(View adview){
		_adView = adview;
	}

	/**
	 * get banner view to display
	 * 
	 * @return View
	 */
	public View getAdView(){
		// The view is built once and cached; setAdView can replace it. getWebView returns null
		// until the first call.
		if(null == _adView){
			_adView = createRootView();
		}
		return _adView;
	}
	
	
	/**
	 * get webView
	 * 
	 * @return WebView
	 */
	public WebView getWebView(){
		return _webView;
	}

	/**
	 * set webView
	 */
	public void setWebView(WebView wv){
		_webView = wv;
	}
	
	/**
	 * set banner client
	 * 
	 * @param client
	 */
	public void setBannerClient(WebViewClient client) {
		_bannerClient = client;
	}

	/**
	 * getBannerClient
	 * 
	 * @return WebViewClient
	 */
	public WebViewClient getBannerClient() {
		return _bannerClient;
	}

	/**
	 * set expand client
	 * 
	 * @param client
	 */
	public void setExpandClient(WebViewClient client) {
		_expandClient = client;
	}

	/**
	 * get expand client
	 * 
	 * @return WebViewClient
	 */
	public WebViewClient getExpandClient() {
		return _expandClient;
	}
	
    /**
     * create root view
     * 
     * @return
     */
	private LinearLayout createRootView(){
		LinearLayout _root = new LinearLayout(_context);
		_root.setOrientation(LinearLayout.VERTICAL);
		WebView _web = createWebView();
		setWebView(_web);
		_root.addView(_web);
		return _root;
	}

	//get Metrics
	private DisplayMetrics getMetrics(){
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return metrics;
		
	}
	
	/**
	 * create WebView
	 * 
	 * @return
	 */
	private WebView createWebView() {
		WebView _web = new WebView(_context);
		final WebSettings settings = _web.getSettings();
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setBlockNetworkImage(false);
		
		// No-cache mode plus clearCache make each new WebView fetch the banner's resources fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(false);
		_web.clearCache(true);
		// A null base URL loads the banner page from the string with no page origin.
		_web.loadDataWithBaseURL(null, _bannerHtml, "text/html", "UTF-8", null);
		WebSettings websettings = _web.getSettings();
		websettings.setJavaScriptEnabled(true);
		// Registers the bridge under "glamJs", the name that page scripts call.
		_web.addJavascriptInterface(new JsObj(_context), "glamJs");
		_web.setWebViewClient(new WebViewClient());
		_web.setWebChromeClient(new WebChromeClient());
		
		DisplayMetrics metrics = getMetrics(); 
		Scaler scaler = new Scaler(metrics, _context);
		resize(_web, scaler.toIphone(_width), scaler.toIphone(_height));
		return _web;
	}
	
	/**
	 * resize
	 * 
	 * @param target
	 * @param width
	 * @param height
	 */
	public void resize(View target,int width ,int height){
		// The width argument is ignored: the view always fills its parent horizontally, and only
		// the height is applied.
		target.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height) );
	}

	public void ratioResize(View target){
		// A positive ratio divides the screen size: 720 pixels wide with _ratioWidth 2 gives 360.
		// A negative ratio passes straight through as a LayoutParams constant, such as FILL_PARENT
		// (-1). Zero leaves the size at 0.
		int width = 0;
		int height = 0;
		if(_ratioWidth > 0){
			width = getMetrics().widthPixels / _ratioWidth;
		}
		else if(_ratioWidth < 0){
			width = _ratioWidth;
		}
		if(_ratioHeight > 0){
			height = getMetrics().heightPixels / _ratioHeight;
		}
		else if(_ratioHeight < 0){
			height = _ratioHeight;
		}	
		target.setLayoutParams(new LinearLayout.LayoutParams(width,height) );
	}
	

	/**
	 * JavaScript bridge exposed to the banner page as "glamJs"
	 */
	public class JsObj extends GlamJSAndroidBridge{
		private Context context; 
		JsObj(Context context){
			this.context = context;
		}
		
		@Override
		protected  void openExpand(final JSONObject json){
				// Example: when the banner has a click_url and the page sends one too, the two
				// strings are joined. Without a banner click_url, or if the page sends none, the
				// expand target is used as it is.
				String url = _expandContent;
				if(hasClickUrl){
					try {
						url += json.getString("click_url");
					} catch (JSONException e) {}
				}
				Intent it = IntentFactory.createAdWebActivity((Activity)context, new AdWebStoreData(_adWebType,url,false,null,true));
				// From an Activity, AdWebActivity is started for result with AdWebActivity_Show;
				// any other context uses a plain start.
				if(context instanceof Activity){
					((Activity)context).startActivityForResult(it, AdWebActivity.AdWebActivity_Show);	
				}else{
					context.startActivity(it);
				}
		}
		/**
		 * Finishes the hosting Activity, whatever the JSON contains.
		 */
		@Override
		protected  void closeExpand(final JSONObject json){
			((Activity)context).finish();	
		}
		/**
		 * Resize requests from the page are ignored, so the banner keeps its size.
		 */
		@Override
		protected  void resizeBanner(final JSONObject json){
		}
		@Override
		protected void openBrowser(final JSONObject json){
			Intent it = new Intent(Intent.ACTION_VIEW);
			try {
				Log.d("GlamAd", "openBrowser: " + json.getString("click_url"));
				// A missing click_url, or no app able to view the URI, is only logged.
				it.setData(Uri.parse( json.getString("click_url")));
				context.startActivity(it);
			} catch (JSONException e) {
				Log.d("GlamAd", "openBrowser failed. " + json.toString());
			} catch (ActivityNotFoundException e) {
				Log.d("GlamAd", "openBrowser failed. " + json.toString());
			}
		}
	}

	/**
	 * HTMLAd does not support prepare
	 * 
	 *  return false
	 */
	@Override
	public boolean prepare(String data) {
		return false;
	}

	/**
	 * HTMLAd does not support dismiss
	 */
	@Override
	public void dismiss() {
		
	}
	
}

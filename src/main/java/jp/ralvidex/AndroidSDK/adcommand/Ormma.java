/*
 * Turns JSON ad data into an ad view backed by an OrmmaView. The constructor reads either a "url"
 * or, failing that, a "creative" markup string, and sets the web type and expand content from
 * whichever was found. getAdView builds, on its first call, a vertical LinearLayout holding the
 * web view sized through Scaler. JsObj answers script bridge requests: expanding starts the ad web
 * activity built by IntentFactory, closing finishes the activity, and opening the browser fires an
 * ACTION_VIEW intent. Several paths cast the context to Activity, so it must be one.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.Scaler;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.ormma.view.OrmmaView;

public class Ormma implements AdCommand {
    private static final String MATCH_URL = "^(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
    protected View _adView = null;
    protected WebView _webView = null;
    protected JSONObject _adData = null;
    /**
     * Banner size before scaling; createWebView passes both values through Scaler.toIphone before
     * applying them as layout params.
     */
    protected int _width = 320;
    protected int _height = 50;
    protected Context _context = null;
    protected WebViewClient _bannerClient = null;
    protected WebViewClient _expandClient = null;
    protected Handler _handler = null;
    protected Animation animation = null;
    /**
     * Divisors read by ratioResize: positive divides the screen size, negative is used directly as
     * a layout size, and zero gives a size of 0.
     */
    protected int _ratioWidth = 0;
    protected int _ratioHeight = 0;
    protected AdWebType _adWebType;
    /**
     * When true, openExpand appends the bridge payload's click_url to _expandContent before
     * starting the ad web activity.
     */
    protected boolean hasClickUrl = false;
    protected String creative = null;
    protected String url = null;

    public Ormma(Context context, JSONObject adData) throws IOException,
            JSONException {
        _context = context;
        _adData = adData;
        _init();
    }

    private void _init() throws JSONException, IOException {
        mapAdSetting(_adData);
    }

    protected String _bannerHtml = null;
    protected String _expandContent = null;

    private void mapAdSetting(final JSONObject json) throws JSONException,
            IOException {

        // getString throws when "url" is absent, so the catch leaves url null and the creative
        // branch runs; if "creative" is also missing, that JSONException leaves the constructor.
        try {
            url = json.getString("url");
        } catch (JSONException e) {
        }
        if (url == null) {
            creative = json
                    .getString("creative");
        }
        // open_expand shows the ad itself: its url, or else its creative markup.
        _adWebType = (url != null) ? AdWebType.URL : AdWebType.HTML;
        _expandContent = (url != null) ? url : creative;
    }

    public void setAdView(View adview) {
        _adView = adview;
    }

    @Override
    public boolean prepare(String key) {
        return false;
    }

    @Override
    public View getAdView() {

        // The view is built only once; later calls return the same instance unless setAdView
        // replaced it.
        if (_adView == null) {
            Log.d("_adView", "null");
            _adView = createRootView();
        }
        Log.d("_adView", "getAdView");
        return _adView;
    }

    /**
     * Reads the outer ad's _expandContent, _adWebType and hasClickUrl at call time, and casts its
     * context to Activity for both opening and closing.
     */
    public class JsObj extends GlamJSAndroidBridge {
        private Context context;

        JsObj(Context context) {
            this.context = context;
        }

        @Override
        protected void openExpand(final JSONObject json) {
            // When hasClickUrl is true, the payload's click_url is appended to the _expandContent
            // prefix. If click_url is missing, the prefix is used unchanged.
            String url = _expandContent;
            if (hasClickUrl) {
                try {
                    url += json
                            .getString("click_url");
                } catch (JSONException e) {
                }
            }
            // The ad web activity gets no browser button, a null background color and a visible
            // toolbar.
            Intent it = IntentFactory
                    .createAdWebActivity(
                            (Activity) context,
                            new AdWebStoreData(_adWebType, url, false, null,
                                    true));

            context.startActivity(it);
        }

        /**
         * Finishes the activity held as context, which ends the expanded screen that hosts this
         * bridge.
         */
        @Override
        protected void closeExpand(final JSONObject json) {
            ((Activity) context).finish();
        }

        @Override
        protected void resizeBanner(final JSONObject json) {
        }

        @Override
        protected void openBrowser(final JSONObject json) {
            // If click_url is missing, or no app opens it, the payload is logged and no activity is started.
            Intent it = new Intent(Intent.ACTION_VIEW);
            // A missing click_url throws on the first lookup, so Uri.parse and startActivity are
            // skipped.
            try {
                Log.d("GlamAd",
                        "openBrowser: "
                                + json.getString("click_url"));
                it.setData(Uri.parse(json
                        .getString("click_url")));
                context.startActivity(it);
            } catch (JSONException e) {
                Log.d("GlamAd", "openBrowser failed. " + json.toString());
            } catch (ActivityNotFoundException e) {
                Log.d("GlamAd", "openBrowser failed. " + json.toString());
            }
        }
    }

    public void setWebView(WebView _webView) {
        this._webView = _webView;
    }

    public WebView getWebView() {
        return _webView;
    }

    public void setBannerClient(WebViewClient _bannerClient) {
        this._bannerClient = _bannerClient;
    }

    public WebViewClient getBannerClient() {
        return _bannerClient;
    }

    public void setExpandClient(WebViewClient _expandClient) {
        this._expandClient = _expandClient;
    }

    public WebViewClient getExpandClient() {
        return _expandClient;
    }

    /**
     * Also stores the web view through setWebView, so getWebView returns it only after getAdView
     * has run.
     */
    private LinearLayout createRootView() {
        LinearLayout _root = new LinearLayout(_context);
        _root.setOrientation(LinearLayout.VERTICAL);

        WebView _web = createWebView();
        setWebView(_web);
        _root.addView(_web);

        return _root;
    }

    @Override
    public void dismiss() {
        return;
    }

    /* 端末の画面サイズ情報を取得する */
    protected DisplayMetrics getMetrics() {
        // Filled from the default display of the activity's window manager; a non-Activity context
        // throws ClassCastException here.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        return metrics;
    }

    protected WebView createWebView() {
        DisplayMetrics metrics = getMetrics();
        Scaler scaler = new Scaler(metrics, _context);
        OrmmaView _web = new OrmmaView(_context);
        // A url takes precedence; if loadCreative throws, the trace is printed and the unloaded
        // view is still sized and returned.
        if (url != null)
            _web.loadUrl(url);
        else
            try {
                _web.loadCreative(creative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        this.resize(_web, scaler.toIphone(_width), scaler.toIphone(_height));
        return _web;
    }

    public void resize(View target, int width, int height) {
        target.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Example: widthPixels 1080 with _ratioWidth 2 gives 540, and with 7 gives 154 from integer
     * division; _ratioWidth -1 gives -1, which LayoutParams reads as MATCH_PARENT.
     */
    public void ratioResize(View target) {
        int width = 0;
        int height = 0;
        if (_ratioWidth > 0)
            width = this.getMetrics().widthPixels / _ratioWidth;
        else if (_ratioWidth < 0)
            width = _ratioWidth;
        if (_ratioHeight > 0)
            height = this.getMetrics().heightPixels / _ratioHeight;
        else if (_ratioHeight < 0)
            height = _ratioHeight;
        target.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}

/*
 * Full-screen activity that shows one ad described by the AdWebStoreData in its starting intent: a
 * WebView for URL or HTML content, or an ImageView filled by a background download through
 * CacheManager, optionally followed by a toolbar with Back and Browser buttons. onCreate builds
 * the views and stores them in the root, main and toolbar fields. Only at the first window focus,
 * when the root has been measured, do the main view and toolbar get their final heights. The
 * activity ends through the Back button or key (both set AdWebActivity_Show_Back), a JavaScript
 * closeExpand call, or a timer started after an image is shown.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.webkit.GlamJSAndroidBridge;

import org.json.JSONObject;

/**
 *
 * RichMedia
 */
public class AdWebActivity extends Activity {

    private static final String COOKIE_URL   = "http://ads.example/";
    private static final String COOKIE_VALUE = "glam_no_web_ads=1";

    /**
     * Of these result codes, only AdWebActivity_Show_Back is set in this class, when the user
     * leaves by the Back key or the Back button.
     */
    public static final int AdWebActivity_Show      = 11;
    public static final int AdWebActivity_Show_Back = 12;

    private Handler handler;

    private LinearLayout rootView;
    private LinearLayout toolbarView;

    private View mainView;

    private Scaler scaler;

    /**
     * True until the first window focus; it guards initLayoutParams so the heights are computed
     * only once.
     */
    private boolean initializeLayout     = true;

    /**
     * The loading dialog currently shown, or null; the WebViewClient callbacks share it, so at
     * most one dialog exists at a time.
     */
    private ProgressDialog dialog;

    private AdWebStoreData adWebStoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scaler is built here and kept for initLayoutParams, which runs later on the first
        // window focus.
        scaler = createScaler();
        handler = new Handler();

        initInterface();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the main view and portrait shows it again; other orientation values
        // leave it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getMainView() != null) {
                getMainView().setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getMainView() != null) {
                getMainView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("onKeyDown", "KeyEvent.KEYCODE_BACK");
            // This only records the result; super then applies the default Back handling, which
            // finishes the activity with this result already set.
            setResult(AdWebActivity_Show_Back);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * initialize interface method.create a layout.
     */
    private void initInterface() {
        Intent it = getIntent();

        // The data comes from the extra keyed by the AdWebStoreData class name, so the starting
        // intent must carry it under that key.
        adWebStoreData = (AdWebStoreData) it.getSerializableExtra(AdWebStoreData.class.getName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        View mainView = createView(adWebStoreData);
        root.addView(mainView);

        // The toolbar is added after the main view, so it sits at the bottom of the vertical root.
        if (adWebStoreData.isToolBarShow()) {
            LinearLayout toolbar = createToolbar(adWebStoreData.getData(), adWebStoreData.getWithBrowserButton());
            root.addView(toolbar);
            setToolbarView(toolbar);
        }
        setContentView(root);

        // The fields are stored only after setContentView; onConfigurationChanged and
        // initLayoutParams read them later.
        setRootView(root);
        setMainView(mainView);
    }

    /**
     * create a scaler
     */
    private Scaler createScaler() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Scaler scaler = new Scaler(metrics, this);
        return scaler;
    }

    /**
     * create a toolbar
     *
     * @param url URL来る
     * @param withBrowserButton フラッグ
     * @return LinearLayout
     */
    private LinearLayout createToolbar(final String url, final boolean withBrowserButton) {

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);

        // back button

        Button btnBack = new Button(this, null, android.R.attr.buttonStyleSmall);
        btnBack.setText("Back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(AdWebActivity_Show_Back);
                finish();
            }
        });
        toolbar.addView(btnBack);

        // browser button

        Button btnBrowser = new Button(this, null, android.R.attr.buttonStyleSmall);
        btnBrowser.setText("Browser");
        btnBrowser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }
        });
        // The Browser button is always built but attached only when the flag is set; it opens the
        // same data string the toolbar was given.
        if (withBrowserButton) {
            toolbar.addView(btnBrowser);
        }

        return toolbar;
    }

    private View createView(AdWebStoreData adWebStoreData) {
        View view = null;
        switch (adWebStoreData.getType()) {
        // URL and HTML share one web view builder, which picks loadUrl or loadData from the type
        // itself.
        case URL:
        case HTML:
            view = createWebView(adWebStoreData, adWebStoreData.getData());
            break;
        case IMAGE:
            view = createImageView(adWebStoreData.getData(), adWebStoreData.getBgColor());
            final String clickUrl = adWebStoreData.getClickURL();
            // The click handler is attached only when use-click is set and a click URL exists; the
            // URL is trimmed before parsing so surrounding whitespace does not reach the intent.
            if (adWebStoreData.getUseClick() && clickUrl != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl.trim()));
                        startActivity(it);
                    }
                });
            }
            break;
        default:
            break;
        }
        return view;
    }

    /**
     * create a webView
     */

    @SuppressWarnings("deprecation")
    private WebView createWebView(AdWebStoreData adWebStoreData, final String data) {
        // Set the cookie to avoid banner in case of glam webpage loaded to the webview
        CookieSyncManager.createInstance(this);
        CookieManager cman = CookieManager.getInstance();
        // The cookie is set before any WebView is created or loads, so the first request to
        // COOKIE_URL already carries it.
        cman.setCookie(COOKIE_URL, COOKIE_VALUE);

        final WebView webView = new WebView(this);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {

            /**
             * progress dialog
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                final WebView innerView = view;
                // A dialog is created only when none is open, so several page starts in a row
                // share one dialog.
                if (dialog == null) {
                    dialog = new ProgressDialog(view.getContext());
                    dialog.setMessage("Now Loading");
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the dialog, by this button or by the back key, triggers
                            // the cancel listener below, which stops the page load.
                            dialog.cancel();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            innerView.stopLoading();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Clearing the field lets the next page start show a fresh dialog.
                    dialog = null;
                }
            }

            /**
             * in case of receiving error
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }


            public boolean shouldOverrideUrlLoading(WebView v, String url) {
            	
            	// Dial links open the dialer with the number filled in and are never loaded in the
            	// WebView.
            	if( url.startsWith("tel:") ){
            		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            		startActivity(intent);
            		
            		return true;
            	}

            	if( url.startsWith("mailto:") ){
            		Intent it = new Intent();
            		it.setAction(Intent.ACTION_SENDTO);
                	it.setData(Uri.parse(url));
                	
                	// Example: for "mailto:x?subject=Hi%20there&body=Ok" the query after the first
                	// "?" splits into "subject=Hi%20there" and "body=Ok", which give the subject
                	// "Hi there" and the text "Ok".
                	String tmp[] = url.split("\\?");
                	String[] params = null;

                	if( tmp.length > 1 )
                		params = tmp[1].split("&");
                	
                	if( params != null ){
	                    for(String param : params){
	                    	try{
		                    	// Matching is by substring, so any parameter that contains
		                    	// "subject" or "body" counts, and only the text between its first
		                    	// and second "=" is used; a parameter with nothing after "="
		                    	// throws ArrayIndexOutOfBoundsException, which is caught, so that
		                    	// parameter is skipped.
		                    	if( param.indexOf("subject") != -1 ){
		                    		tmp = param.split("=");
		                    		it.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(tmp[1], "UTF-8") );
		                    	}
		                    	else if( param.indexOf("body") != -1 ){
		                    		tmp = param.split("=");
		                    		it.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(tmp[1], "UTF-8") );
		                    	}
	                    	} catch (UnsupportedEncodingException e){}
	                    	  catch (ArrayIndexOutOfBoundsException e){}
	                    }
                	}
                	
                	startActivity(it);
                	
            		return true;
            	}

                // Every other scheme returns false, so the WebView loads it itself.
                return false;
            }
            
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // binding bridge object and Javascript class.
        webView.addJavascriptInterface(new JsObj(this), "glamJs");
        
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();

        // select URL or HTML
        switch (adWebStoreData.getType()) {
        case HTML:
            // The HTML type treats data as markup, and the URL type treats it as an address.
            webView.loadData(data, "text/html", "utf-8");
            break;
        case URL:
            webView.loadUrl(data);
            break;
        default:
            // do nothing.
            break;
        }

        // This height is provisional; initLayoutParams replaces these params at the first window
        // focus.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);

        return webView;
    }

    /**
     * create a ImageView
     *
     * @param url 画像のURL
     * @param bgColor 背景色
     */
    private ImageView createImageView(final String url, final String bgColor) {
        ImageView view = new ImageView(this);

        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 背景色
        if (bgColor != null) {
            // bgColor is expected without the leading "#", so "FF0000" becomes "#FF0000"; a value
            // that cannot be parsed makes Color.parseColor throw IllegalArgumentException.
            view.setBackgroundColor(Color.parseColor("#" + bgColor));
        }

        // The image arrives later: the task's onPostExecute sets it on the main view, which is
        // this ImageView once initInterface has stored it.
        asyncDownloadTask task = new asyncDownloadTask();
        task.execute(url);
        return view;
    }

    /**
     * JavaScript class
     */
    public class JsObj extends GlamJSAndroidBridge {

        private Context context;

        JsObj(Context context) {
            this.context = context;
        }

        /**
         * The context is the activity passed in createWebView, so the cast holds and a script call
         * closes this screen.
         */
        protected void closeExpand(JSONObject message) {
        	((Activity)context).finish();
        }
        
        /**
         * The remaining bridge calls are accepted and ignored on this screen.
         */
        protected void openExpand(JSONObject message) {}

        // do nothing.
        protected void resizeBanner(JSONObject message) {}
 
        protected void openBrowser(JSONObject message) {}
       

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on the first focus only, because before then the root may not have been
        // measured and its height could still be zero.
        if (initializeLayout) {
            initLayoutParams();
            initializeLayout = false;
        }
    }

    // initialize method
    private void initLayoutParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // toolbar height scaled for the device, none without the toolbar
        int toolbarHeight = (getToolbarView() != null) ? scaler.toIphone(37) : 0;

        // The main view fills the root minus the toolbar: a root 800 px tall with a toolbarHeight
        // of 74 gives a 726 px main view.
        getMainView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getRootView().getHeight()
                - toolbarHeight));

        if (getToolbarView() != null) {
            getToolbarView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, toolbarHeight));
        }
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getToolbarView() {
        return toolbarView;
    }

    public void setToolbarView(LinearLayout toolbarView) {
        this.toolbarView = toolbarView;
    }

    public View getMainView() {
        return mainView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * finish the activity after the given interval
     */
    public void createInterval(long interval) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        // Each call makes a new Handler and posts finish to run after interval milliseconds.
        handler = new Handler();
        handler.postDelayed(run, interval);
    }

    /**
     * create a thread of asyncDownload
     */
    class asyncDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... imageUrl) {
            Bitmap img = null;
            try {
                // This runs off the main thread; the URL is the first argument given to execute,
                // and CacheManager returns cached bytes or downloads and caches them.
                InputStream is = CacheManager.getStream(AdWebActivity.this.getApplicationContext(), imageUrl[0]);
                img = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // On a read failure the bitmap stays null, and decodeStream also returns null for
                // data it cannot decode.
                e.printStackTrace();
            }
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ((ImageView) getMainView()).setImageBitmap(result);

            // if interval > 0 then close the activity.
            if (adWebStoreData.getInterval() > 0) {
                createInterval(adWebStoreData.getInterval());
            }

        }

    }

}

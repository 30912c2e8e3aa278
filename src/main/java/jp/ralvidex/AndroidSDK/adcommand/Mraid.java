/*
 * ORMMA command variant that swaps in an MraidView as its web view; loading and sizing use the
 * inherited url, creative, size fields and helpers.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.Scaler;

import org.json.JSONException;
import org.json.JSONObject;
import org.ormma.view.MraidView;
import org.ormma.view.OrmmaView;

/**
 * <code>Mraid</code> is implement for Mraid
 * 
 * 
 */
public class Mraid extends Ormma {


	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param adData JSONObject
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public Mraid(Context context, JSONObject adData) throws IOException,
			JSONException {
		super(context, adData);
	}

	 /**
     * create WebView
     * 
     * @return
     */
	protected WebView createWebView() {
		
		DisplayMetrics metrics = getMetrics(); 
		Scaler scaler = new Scaler(metrics, _context);
		
		// The url field takes precedence, and the inline creative is loaded only when url is null.
		// A failure while loading the creative is only printed, leaving the view empty.
		OrmmaView _web = new MraidView(_context);
		if(url != null){
			_web.loadUrl(url);
		}
		else{
			try {
				_web.loadCreative(creative);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The inherited width and height are converted through Scaler before resize applies them.
		resize(_web, scaler.toIphone(_width), scaler.toIphone(_height));
		return _web;
	}



}

/*
 * Builds an AdMob banner from one JSON ad entry. The constructor first registers test devices from
 * the app's manifest metadata. It then takes the publisher id from the entry's "admob_id", or from
 * the manifest default if that is missing, and pushes the id into the global AdManager before
 * storing the context. getAdView later creates the AdView sized to the screen width. canShow runs
 * the same id lookup without building anything, so callers can skip entries that have no id.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.MetaData;
import jp.ralvidex.AndroidSDK.Scaler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <code>AdMob</code> is implementation for AdMob Ads API
 * 
 *
 */
public class AdMob implements AdCommand {

	/** Publisher ID for AdMob */
	private String publisherId = "";

	/**
	 * AdView
	 */
	private AdView adView;

	/** view to parent context */
	private Context viewContext = null;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param adData JSONObject
	 */
	public AdMob(Context context,JSONObject adData){
		// Test devices are registered before the publisher id. Both are static AdManager settings,
		// so each new instance replaces the values set by the one before it.
		loadTestDevices(context);
		String pubId = loadPublisherId(adData);
		// A missing "admob_id" falls back to the manifest value. The id can still be null here if
		// neither source has one, because the constructor does not run canShow.
		if (pubId == null) {
			pubId = getDefaultPublisherId(context);
		}
		setPublisherId(pubId);
		AdManager.setPublisherId(pubId);
		setViewContext(context);
	}
	
	public View getAdView() {
		// Each call builds a fresh AdView and replaces the field. The stored context must be an
		// Activity, or these casts throw ClassCastException.
		adView = new AdView((Activity) getViewContext());
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity) getViewContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    Scaler scaler = new Scaler(metrics, getViewContext());
	    // Width is the full screen width in pixels; height is 50 passed through Scaler.toIphone.
	    adView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, scaler.toIphone(50)) );
		return adView;
	}

	
	/**
	 * Load the test device IDs
	 * 
	 * If there is no registration, use emulator
	 * 
	 * @param context Context
	 */
	private void loadTestDevices(Context context){
		try {
			MetaData meta = new MetaData(context);
			ApplicationInfo applicationInfo = meta.getApplicationInfo();
			String devs = null;
			// Example: metadata "abc,def" becomes "emulator,abc,def" and splits into three ids. A
			// missing or empty value gives just "emulator".
			if (applicationInfo.metaData != null) devs = applicationInfo.metaData.getString("Glam_ADMOB_TEST_DEVICES");
			if(devs != null && devs.length() > 0){
				devs = "emulator,"+devs;
			}
			else{
				devs = "emulator";
			}
			Log.d("GlamAd", "AdMob Test Devices: "+devs);
			String[] items = devs.split(",");
			AdManager.setTestDevices(items);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be found, no test devices are set at all.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Check if an Ad can be displayed
	 * 
	 * @param context Context
	 * @param adData JSONObject
	 * @return boolean
	 */
	public static boolean canShow(Context context,JSONObject adData){
		String pubId = loadPublisherId(adData);
		if (pubId == null) {
			pubId = getDefaultPublisherId(context);
		}
		// Any non-null id passes, including an empty string.
		if(pubId != null){
			return true;
		}
		return false;
	}
		
	/**
	 * Get the Admob publisher Id
	 * 
	 * @param adData JSONObject
	 * @return PublisherId String
	 */
	public static String loadPublisherId(JSONObject adData){
		String pubId = null;
		try {
			// adData must be non-null. Only a missing or non-string key is caught; that case is
			// logged and null is returned.
			pubId = adData.getString("admob_id");
		} catch (JSONException ex) {
			Log.d("GlamAd", "Missing Admob publisher id");
		}
		return pubId;
	}

	/**
	 * Retrieve default publisher ID for Admob
	 * 
	 * @param context Context
	 * @return PublisherId String
	 */
	public static String getDefaultPublisherId(Context context){
		String pubId = null;
	  try {
		  MetaData meta = new MetaData(context);
		  ApplicationInfo applicationInfo = meta.getApplicationInfo();
		  // Stays null when the manifest has no metadata bundle or lacks this key.
		  if (applicationInfo.metaData != null) pubId = applicationInfo.metaData.getString("Glam_ADMOB_PUBLISHER_ID");
	  } catch (PackageManager.NameNotFoundException e) {
		  Log.d("GlamAd", "Missing Admob default publisher id");
	  }
		return pubId;
	}

	/**
	 * Set adMob PublisherId
	 * 
	 * @param publisherId String
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * Get adMob PublisherId
	 * 
	 * @return PublisherId String
	 */
	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * Set Context to display
	 * 
	 * @param viewContext Context
	 */
	public void setViewContext(Context viewContext) {
		this.viewContext = viewContext;
	}

	/**
	 * Get Context to display
	 * 
	 * @return Context to display
	 */
	public Context getViewContext() {
		return viewContext;
	}

	/**
	 * AdMob does not support prepare
	 * 
	 *  return false
	 */
	@Override
	public boolean prepare(String data) {
		return false;
	}

	/**
	 * AdMob does not support dismiss
	 */
	@Override
	public void dismiss() {
		
	}

	
}

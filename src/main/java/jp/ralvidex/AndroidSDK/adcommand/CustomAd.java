/*
 * Hands a custom ad definition to the host app instead of drawing anything. The constructor stores
 * the JSON entry and the parent AdView. getAdView later forwards that entry to the parent's
 * delegate and returns null, so the host must build its own view from the callback. prepare and
 * dismiss do nothing.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.content.Context;
import android.view.View;

import jp.ralvidex.AndroidSDK.AdCommand;
import jp.ralvidex.AndroidSDK.AdView;

import org.json.JSONObject;

/**
 * 
 * <code>CustomAd</code> is implement for Custom Ad
 * 
 *
 */
public class CustomAd implements AdCommand{

	/** context */
	private Context context = null;
	
	/** currentAdData */
	private JSONObject currentAdData = null;
	
	/** AdView */
	private AdView parentAdView = null;
	
	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param adData JSONObject
	 * @param parentAdView AdView
	 */
	public CustomAd(Context context,JSONObject adData,AdView parentAdView){
		setCurrentAdData(adData);
		setParentAdView(parentAdView);
	}
	
	/**
	 * set Context
	 * 
	 * @param context Context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * get Context
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * set adData to display
	 * 
	 * @param currentAdData JSONObject
	 */
	public void setCurrentAdData(JSONObject currentAdData) {
		this.currentAdData = currentAdData;
	}

	/**
	 * get adData to display
	 * 
	 * @return JSONObject
	 */
	public JSONObject getCurrentAdData() {
		return currentAdData;
	}

	/**
	 * set parent AdView
	 * 
	 * @param parentAdView AdView
	 */
	public void setParentAdView(AdView parentAdView) {
		this.parentAdView = parentAdView;
	}

	/**
	 * get parent AdView
	 * 
	 * @return AdView
	 */
	public AdView getParentAdView() {
		return parentAdView;
	}	

	/**
	 * get Ad View
	 * 
	 * @return View
	 */
	public View getAdView() {
		// parentAdView must be non-null. When it has no delegate, the ad data is dropped without
		// notice.
		if(getParentAdView().hasDelegate()){
			getParentAdView().getDelegate().onReceiveCustomDefinition(getParentAdView(),getCurrentAdData());
		}
		// Always null, so callers must cope with having no view to attach.
		return null;
	}

	/**
	 * CustomAd does not support prepare
	 * 
	 *  return false
	 */
	@Override
	public boolean prepare(String data) {
		return false;
	}

	/**
	 * CustomAd does not support dismiss
	 */
	@Override
	public void dismiss() {
		
	}

}

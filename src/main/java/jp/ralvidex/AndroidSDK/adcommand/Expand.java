/*
 * Banner whose tap opens an expanded image page. mapAdSetting extends StandardBanner's parsing by
 * reading the "expand" object into the shared _adWebStoreData. The click listener passes the
 * banner click URL to AdClient.kickUrl and then opens AdWebActivity with that stored data.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.AdClient;
import jp.ralvidex.AndroidSDK.AdWebActivity;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>Expand</code> is implement for Expand
 * 
 * 
 */
public class Expand extends StandardBanner {

	public Expand(Context context, JSONObject adData) throws IOException,
			JSONException {
		super(context, adData);
	}

	/** Expand data */
	protected String _expandImageUrl = null;
	protected String _expandBgColor = null;
	protected String _expandClickUrl = null;
	protected boolean _expandUseClickUrl = false;
	
	/**
	 * mapAdSetting
	 * 
	 * @param ad
	 * @throws JSONException
	 */
	@Override
	protected void mapAdSetting(JSONObject ad)throws JSONException {
		super.mapAdSetting(ad);
		//expand settings
		JSONObject expand = ad.getJSONObject("expand");
		_expandImageUrl = expand.getString("url");
		_expandBgColor = expand.getString("background_color");
		long close_delay = 0;
		// The two opt calls never throw, so only a missing or non-numeric "close_delay" reaches
		// the catch. By then the click URL and flag are already set, and close_delay stays 0.
		try {
			_expandClickUrl = expand.optString("click_url", null);
			_expandUseClickUrl = expand.optBoolean("use_click_url");
			close_delay = expand.getLong("close_delay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If store data already exists, only its image URL and colour are replaced; otherwise a
		// new IMAGE entry is made with them.
		if(null == _adWebStoreData){	
			_adWebStoreData = new AdWebStoreData(AdWebType.IMAGE,_expandImageUrl,false,_expandBgColor,true);
		}
		else{	
			_adWebStoreData.setData(_expandImageUrl)
				.setBgColor(_expandBgColor);
		}
		_adWebStoreData	.setClickURL(_expandClickUrl)
				.setUseClick(_expandUseClickUrl)
				.setInterval(close_delay);		
	}

	/**
	 * 
	 * setup onClick
	 * 
	 */
	protected void setupOnClick(final Activity activity,View root){
	
		final String url = _clickUrl;
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClient.kickUrl(url);
				// _adWebStoreData is read at click time, not when the listener is built, so a
				// later mapAdSetting changes what an existing listener opens.
				Intent it = IntentFactory.createAdWebActivity(activity, _adWebStoreData);
				activity.startActivityForResult(it, AdWebActivity.AdWebActivity_Show);					
			}
		});
	}
}

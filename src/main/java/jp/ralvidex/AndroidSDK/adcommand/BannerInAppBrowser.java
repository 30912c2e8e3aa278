/*
 * Banner variant that, when tapped, opens the banner's click URL inside AdWebActivity; everything
 * else is inherited from StandardBanner.
 */
package jp.ralvidex.AndroidSDK.adcommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.AdWebActivity;
import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInAppBrowser extends StandardBanner {

	public BannerInAppBrowser(Context context, JSONObject adData)
			throws IOException, JSONException {
		super(context, adData);
	}

	/**
	 * 
	 * setup onClick
	 * 
	 */
	protected void setupOnClick(final Activity activity,View root){
	
		// The URL is read once, when the listener is set up, so changing _clickUrl afterwards does
		// not change where an existing listener goes.
		final String url = _clickUrl;
		root.setClickable(true);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = IntentFactory.createAdWebActivity(activity, new AdWebStoreData(AdWebType.URL,url,true,"000000",true));
				// Started for result with the AdWebActivity_Show request code, so the calling
				// activity gets the result back under that code.
				activity.startActivityForResult(it, AdWebActivity.AdWebActivity_Show);					
			}
		});
		
	}

}

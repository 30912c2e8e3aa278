/*
 * Image view that carries ad data and, each time it is attached to a window, starts the intent
 * IntentFactory builds from that data when the data's expand-initial flag is set.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;

public class CustomImageView extends ImageView {

	protected AdWebStoreData _adWebStoreData = null;
	protected Context _context = null;
	
	public CustomImageView(Context context, AdWebStoreData adWebStoreData) {
		super(context);
		_context = context;
		_adWebStoreData = adWebStoreData;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (
			_adWebStoreData != null
			&& _adWebStoreData.getExpandInitial()
		){	
			// The context must be an Activity, because it is cast here to start the intent.
			Activity activity = (Activity) _context;
			Intent it = IntentFactory.createAdWebActivity(activity, _adWebStoreData);
			activity.startActivity(it);
		}
	}

}

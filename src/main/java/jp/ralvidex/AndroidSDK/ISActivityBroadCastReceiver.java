/*
 * A broadcast receiver whose onReceive returns without acting on the context or intent it
 * receives.
 */
package jp.ralvidex.AndroidSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ISActivityBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

/*
 * Builds an explicit AdWebActivity intent whose AdWebStoreData rides as a Serializable extra keyed
 * by that class's fully qualified name, so a reader looks it up under that same key.
 */
package jp.ralvidex.AndroidSDK.utils;

import android.app.Activity;
import android.content.Intent;

import jp.ralvidex.AndroidSDK.AdWebActivity;

public class IntentFactory {
    public static Intent createAdWebActivity(Activity activity,
            AdWebStoreData adWebStoreData) {
        Intent it = new Intent(activity, AdWebActivity.class);
        it.putExtra(AdWebStoreData.class.getName(), adWebStoreData);
        return it;
    }
}

/*
 * Attaches click handlers to ad images that open a URL, either in an external app via ACTION_VIEW
 * or in AdWebActivity through IntentFactory. Each setup makes the image clickable and captures its
 * arguments in the listener.
 */
package jp.ralvidex.AndroidSDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import jp.ralvidex.AndroidSDK.utils.AdWebStoreData;
import jp.ralvidex.AndroidSDK.utils.AdWebType;
import jp.ralvidex.AndroidSDK.utils.IntentFactory;

public class AdOnClick {
    /**
     * The system picks the handling app; if none can handle the URL, startActivity throws
     * ActivityNotFoundException.
     */
    public static void setupBrowser(final Activity activity, ImageView  imageView, final String url) {
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(it);
            }
        });
    }

    /**
     * Started for a result with AdWebActivity_Show, so the hosting activity's onActivityResult
     * sees that request code.
     */
    public static void setupInAppBrowser(
            final Activity activity,ImageView imageView, final String url) {
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent it = IntentFactory.createAdWebActivity(
                        activity, new AdWebStoreData(AdWebType.URL, url, true,"000000",true));
                activity.startActivityForResult(it, AdWebActivity.AdWebActivity_Show);
            }
        });
    }
    
    /**
     * Works like setupInAppBrowser but with a caller-chosen background colour, and with the click
     * URL and useClick chained onto the store data.
     */
    public static void setupExpand(final Activity activity, ImageView imageView, final String url, final String bgColor, final String clickUrl, final boolean useClick) {
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent it = IntentFactory.createAdWebActivity(activity,
                        new AdWebStoreData(AdWebType.URL, url, true, bgColor,true).setClickURL(clickUrl).setUseClick(useClick));
                activity.startActivityForResult(it, AdWebActivity.AdWebActivity_Show);
            }
        });    	
    }
        
}

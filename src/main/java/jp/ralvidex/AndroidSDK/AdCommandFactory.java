/*
 * Chooses the AdCommand implementation for a parsed ad payload from its "type" field, compared
 * case-insensitively. Unknown or missing types fall back to Default, as do admob payloads that
 * AdMob.canShow rejects, so a command is always returned unless a constructor throws. JSON errors
 * from the constructors become AdClientException, while IOException passes through to the caller.
 */
package jp.ralvidex.AndroidSDK;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import jp.ralvidex.AndroidSDK.adcommand.AdMob;
import jp.ralvidex.AndroidSDK.adcommand.BannerInAppBrowser;
import jp.ralvidex.AndroidSDK.adcommand.CustomAd;
import jp.ralvidex.AndroidSDK.adcommand.Default;
import jp.ralvidex.AndroidSDK.adcommand.Expand;
import jp.ralvidex.AndroidSDK.adcommand.HTMLAd;
import jp.ralvidex.AndroidSDK.adcommand.Hide;
import jp.ralvidex.AndroidSDK.adcommand.Medialets;
import jp.ralvidex.AndroidSDK.adcommand.Mraid;
import jp.ralvidex.AndroidSDK.adcommand.Ormma;
import jp.ralvidex.AndroidSDK.adcommand.StandardBanner;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCommandFactory {

    public static AdCommand create(Context context, JSONObject adData, AdView adView, Handler handler) throws IOException, AdClientException{
    AdCommand command = null;

    try {
        // A missing or non-string type becomes "", which matches no branch and yields Default.
        String typeName = null;
        try {
                typeName = adData.getString("type");        
        } catch (JSONException e) {
            typeName = "";
        }
        
        if(typeName.equalsIgnoreCase("banner")){
                command = new StandardBanner(context, adData);
        }else if(typeName.equalsIgnoreCase("expand")){
            command = new Expand(context, adData);
        }else if(typeName.equalsIgnoreCase("inapp")){
            command = new BannerInAppBrowser(context, adData);
        }else if(typeName.equalsIgnoreCase("html")){
                command = new HTMLAd(context, adData, handler);
        }else if(typeName.equalsIgnoreCase("custom")){
                command = new CustomAd(context, adData, adView);
        }else if(typeName.equalsIgnoreCase("hide")){
                command = new Hide();
        }else if(typeName.equalsIgnoreCase("admob")){
                Log.d("GlamAd", "Type: admob");
            // canShow is checked first, so an ad that can't be shown falls back to the default ad
            // instead of failing.
            if(AdMob.canShow(context, adData)){
                command = new AdMob(context, adData);
            }else{
                command = new Default(context);
            }
        }else if(typeName.equalsIgnoreCase("medialets")){
            //Medialetsする場合は適宜ライブラリに応じたextendクラスを用いること
                command = new Medialets(context, adData);
        }else if(typeName.equalsIgnoreCase("ormma")){
            command = new Ormma(context, adData);
        }else if(typeName.equalsIgnoreCase("mraid")){
            command = new Mraid(context, adData);
        }else{
                command = new Default(context);
        }
    } catch (JSONException e) {
        throw new AdClientException();
    }

    return command;
    }
}

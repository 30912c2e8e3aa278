/*
 * Builds a TranslateAnimation from an optional "translate" object. It returns null when that key
 * is absent or when any of from_x, to_x, from_y, to_y or duration is missing or not numeric.
 */
package jp.ralvidex.AndroidSDK.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Animation effect utilities
 */
public class AnimationFactory {
    
    public static Animation create(JSONObject attr) {
        Animation animation = null;
        /* Translate effect */
        try {
            JSONObject transObj = null;
            if (attr.has("translate")) {
                transObj = attr.getJSONObject("translate");
                // The integers widen to float pixel offsets. Example: from_y 50, to_y 0, both x
                // values 0 and duration 300 slide the view up 50 px over 300 ms.
                animation = new TranslateAnimation(transObj.getInt("from_x"),
                                                   transObj.getInt("to_x"),
                                                   transObj.getInt("from_y"),
                                                   transObj.getInt("to_y"));
                animation.setDuration(transObj.getLong("duration"));
            }
        }
        catch(JSONException e) {
            return null;
        }
        return animation;
    }
}

/*
 * Wraps an ad's JSON object and reads fields from it: a top-level "type", the "url", size and
 * "click_url" under "banner", and the image, color and click settings under "expand". Each getter
 * reads the object again on every call. Any missing key, missing sub-object or value of the wrong
 * type becomes an AdClientException, so callers get either the value or that exception.
 * getExpandUseClickUrl alone never throws and falls back to false.
 */
package jp.ralvidex.AndroidSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class AdViewJSONMapping {

    private JSONObject json = null;

    public AdViewJSONMapping(JSONObject json) {
        this.json = json;
    }

    public String getType() throws AdClientException {
        String ret = "";
        try {
            ret = json.getString("type");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public String getBannerImageUrl() throws AdClientException {
        String ret = "";
        try {
            ret = json.getJSONObject("banner").getString("url");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public int getBannerWidth() throws AdClientException {
        // Callers never see this 320: the value is either overwritten by the JSON width or the
        // method throws before returning.
        int ret = 320;
        try {
            ret = json.getJSONObject("banner").getInt("width");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public int getBannerHeight() throws AdClientException {
        int ret = 50;
        try {
            ret = json.getJSONObject("banner").getInt("height");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public String getBannerClickUrl() throws AdClientException {
        String ret = "";
        try {
            ret = json.getJSONObject("banner").getString("click_url");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public String getExpandImageUrl() throws AdClientException {
        String ret = "";
        try {
            ret = json.getJSONObject("expand").getString("url");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public String getExpandBackgroundColor() throws AdClientException {
        String ret = "";
        try {
            ret = json.getJSONObject("expand").getString("background_color");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    public String getExpandClickUrl() throws AdClientException {
        String ret = "";
        try {
            ret = json.getJSONObject("expand").getString("click_url");
        } catch (JSONException e) {
            throw new AdClientException();
        }
        return ret;
    }

    /**
     * Unlike the other getters, a missing "expand" object, a missing "use_click_url" key or a
     * non-boolean value leaves the result false instead of throwing, so callers can treat the flag
     * as optional.
     */
    public boolean getExpandUseClickUrl() {
        boolean ret = false;
        try {
            ret = json.getJSONObject("expand").getBoolean("use_click_url");
        } catch (JSONException e) {
            // do nothing when JSONException is raised.
        }
        return ret;
    }
}

package jp.ralvidex.AndroidSDK.webkit;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Bridge between the ad's JavaScript and the Android side.
*/
public abstract class GlamJSAndroidBridge {


    @JavascriptInterface
    public String getGlam_SDKUA() {
        return "android";
    }


    /**
     * @return Device, Version 
     */
    @JavascriptInterface
    public String getGlam_SDKENV() {
        // Builds a JavaScript object literal, not strict JSON: keys are unquoted and values
        // single-quoted.
        StringBuilder strbuilder = new StringBuilder("{");
        strbuilder.append("device:'").append(android.os.Build.MODEL);
        strbuilder.append("',version:'").append(android.os.Build.VERSION.RELEASE);
        strbuilder.append("'}");
        return strbuilder.toString();
    }

    
    /**
     * Parses the JSON payload and dispatches it to the handler for the command name.
     * @param command command name, compared case-insensitively
     * @param jsondata JSON payload passed to the handler
     */
  @JavascriptInterface
  public void Glam_SendCommand(String command, String jsondata) {
      try {
          // The payload is parsed before the command is matched, so malformed JSON reaches no
          // handler; unknown commands do nothing.
          JSONObject json = new JSONObject(jsondata);
          if (command.equalsIgnoreCase("open_expand")) {
              openExpand(json);
          } else if (command.equalsIgnoreCase("close_expand")) {
              closeExpand(json);
          } else if (command.equalsIgnoreCase("resize_banner")) {
              resizeBanner(json);
          } else if (command.equalsIgnoreCase("open_browser")) {
              openBrowser(json);
          }
      } catch (JSONException e) {
          e.printStackTrace();
      } catch (NullPointerException e) {
          e.printStackTrace();
      }
  }


  protected abstract void openExpand(JSONObject json);
  protected abstract void closeExpand(JSONObject json);
  protected abstract void resizeBanner(JSONObject json);
  protected abstract void openBrowser(JSONObject json);

}

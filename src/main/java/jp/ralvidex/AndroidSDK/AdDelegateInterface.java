/*
 * Callbacks AdView makes around a load: start, finish, failure, and whether an ad view appeared.
 */
package jp.ralvidex.AndroidSDK;

import org.json.JSONObject;

public interface AdDelegateInterface {
	public void onStartLoad(AdView adview);

	public void onFinishLoad(AdView adview);

	public void onDisappear(AdView adview);

	public void onAppear(AdView adview);

	public void onFailLoad(AdView adview);

	public void onReceiveCustomDefinition(AdView adview, JSONObject customJson);
}

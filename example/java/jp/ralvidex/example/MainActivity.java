/*
 * Host activity for the example: it passes its launch intent to AdClient, then sets a vertical
 * LinearLayout holding one AdView as its whole content.
 */
package jp.ralvidex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import jp.ralvidex.AndroidSDK.AdClient;
import jp.ralvidex.AndroidSDK.AdView;

/**
 * The example host's main activity: hands its intent to AdClient and shows an AdView.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdClient.setIntent(getIntent());
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(new AdView(this));
		setContentView(content);
	}
}

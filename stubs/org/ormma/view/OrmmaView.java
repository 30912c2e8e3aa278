// Stand-in for ORMMA's OrmmaView (no registry serves that SDK): a WebView that loads the creative markup.
package org.ormma.view;

import android.content.Context;
import android.webkit.WebView;

public class OrmmaView extends WebView {
	public OrmmaView(Context context) {
		super(context);
	}

	public void loadCreative(String creative) {
		// Loads the markup as plain HTML without the ORMMA JavaScript bridge that the real view
		// provides to creatives.
		loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null);
	}
}

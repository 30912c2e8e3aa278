// Stand-in for the MRAID view of the ORMMA SDK (no registry serves it).
package org.ormma.view;

import android.content.Context;

public class MraidView extends OrmmaView {
	public MraidView(Context context) {
		super(context);
	}
}

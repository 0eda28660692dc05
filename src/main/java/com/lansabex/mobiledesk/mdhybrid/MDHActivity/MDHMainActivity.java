package com.lansabex.mobiledesk.mdhybrid.MDHActivity;

import android.os.Bundle;

/**
 * The launcher: hosts the start page www/index.html.
 */
public class MDHMainActivity extends MDHybridActivity {
	/**
	 * The start page is bundled in the APK assets, so it loads without a network.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoadableUrl("file:///android_asset/www/index.html");
	}
}

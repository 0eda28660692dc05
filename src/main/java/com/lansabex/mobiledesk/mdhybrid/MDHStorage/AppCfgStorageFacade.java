/*
 * Reads app settings from the bundled asset www/config.xml into a key-value map that
 * getConfigValue looks up. attachContext must run first: it stores the Context and parses the
 * file, and until then every lookup returns null. Only elements named with an "ex:" prefix are
 * kept, under the name without the prefix, with the text that directly follows the start tag as
 * the value. Parse or read errors are swallowed, so the map holds whatever was read before the
 * failure.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHStorage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppCfgStorageFacade extends IAppCfgStorage {
	private static final String WIDGET_TAG = "widget";
	private static final String ITEM_TAG = "item";
	
	private Context appContext = null;
	/**
	 * Never cleared, so calling attachContext again overwrites matching keys but keeps keys from
	 * earlier loads.
	 */
	private HashMap<String, String> configValues = new HashMap<String, String>();

	public void attachContext(Context context) {
		this.appContext = context;
		loadConfig();
	}

	@Override
	public String getConfigValue(String key) {
		// Returns null for a key that was not loaded, including every key before attachContext has
		// run.
		return this.configValues.get(key);
	}

	private final void loadConfig() {
		InputStream fis = null;
		try {
			fis = this.appContext.getAssets().open("www/config.xml");
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
			// A null encoding lets the parser detect the encoding from the XML itself.
			xmlPullParser.setInput(fis, null);

			int eventType = xmlPullParser.getEventType();
			while (!(eventType == XmlPullParser.END_DOCUMENT)) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					// The "ex:" test is case-sensitive; for example,
					// <ex:serverUrl>abc</ex:serverUrl> is stored as key "serverUrl" with value
					// "abc".
					if (name.compareToIgnoreCase(WIDGET_TAG) != 0
							&& name.startsWith("ex:")) {
						name = name.substring("ex:".length(), name.length());
						// Steps one event past the start tag; an empty element yields END_TAG and
						// is skipped, and leading whitespace before a child element is stored as
						// the value.
						eventType = xmlPullParser.next();
						if (eventType == XmlPullParser.TEXT) {
							this.configValues.put(name, xmlPullParser.getText());
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
		}
		// Closes the asset stream whether or not parsing failed.
		try {
			if (fis != null)
				fis.close();
		} catch (IOException e) {
		}
	}
}

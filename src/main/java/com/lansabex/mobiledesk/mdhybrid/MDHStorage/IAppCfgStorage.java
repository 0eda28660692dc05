/*
 * Holds one process-wide config store, created eagerly as AppCfgStorageFacade; initialize must run
 * with a Context before lookups return values.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHStorage;

import android.content.Context;

public abstract class IAppCfgStorage {
	private static IAppCfgStorage instance = new AppCfgStorageFacade();
	public static IAppCfgStorage getInstance() {
		return instance;
	}
	public abstract String getConfigValue(String key);		    
	public static void initialize(Context context) {
		((AppCfgStorageFacade)getInstance()).attachContext(context);
	}
}

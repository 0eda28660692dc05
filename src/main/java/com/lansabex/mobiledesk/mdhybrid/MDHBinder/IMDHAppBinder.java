/*
 * Keeps one shared app binder: initialize stores a concrete subclass and getInstance returns it.
 * Install calls report their outcome through installResultCallback as one of the INSTALL_ codes.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IMDHAppBinder {
    public static final int INSTALL_SUCCEED = 0;
    public static final int INSTALL_FAIL = 1;
    public static final int INSTALL_CANCEL = 2;
    
    private static IMDHAppBinder mIMDHAppBinder = null;
    
    /**
     * A later call replaces the stored binder, and passing null clears it.
     */
    public static void initialize(IMDHAppBinder iMDHAppBinder) {
        mIMDHAppBinder = iMDHAppBinder;
    }
    
    public static IMDHAppBinder getInstance() {
        return mIMDHAppBinder;
    }  
    
    abstract public List getInstalledAppList();
    
    abstract public void installApp(Map appInfo, installResultCallback callback);
    
    abstract public void installApps(ArrayList<HashMap> appList, installResultCallback callback);
}

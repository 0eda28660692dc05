/*
 * Gives one shared entry point to the SSO service: initialize creates a MDHBinderFacade, and
 * getInstance returns null before that. Callers bind with doBindService and later release with
 * doUnbindService; until the binding connects, the service calls return null, false or 0, or do
 * nothing.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHBinder;

import android.content.Context;

import java.util.List;
import java.util.Map;

import unnamed.ISSOService;
import unnamed.ISSOServiceCallback;
import unnamed.LookupCallback;
import unnamed.MailCallback;

/**
 * This class is abstract.
 * This class is MDHBinderFacade's super class
 *
 */

public abstract class IMDHBinder {
    private static IMDHBinder mIMDHBinder = null;
    
    public static IMDHBinder getInstance() {
        return mIMDHBinder;
    }    
    static public void initialize()
    {   
        // Repeated calls keep the first instance, so a registered callback survives.
        if (mIMDHBinder == null)
            mIMDHBinder = new MDHBinderFacade();
    }

    /*
     * SSO Service Management
     */
    abstract public void doBindService(Context context);
    abstract public void doUnbindService(Context context);
    abstract public ISSOService getService();
    /**
     * Returns one of the MDHCommon binding constants for not bound, binding or bound.
     */
    abstract public int getBindingStatus();
    abstract public boolean isSingleSignOn();
    /**
     * Only the first callback is kept; false comes back when one is already set, no service is
     * bound, or registration fails.
     */
    abstract public boolean setSSOServiceCallback(ISSOServiceCallback ssoCallback);
    
    /*
     * Biz Appliaction's calleable function list
     */
    abstract public Map getUserInfo(List<String> keyList, String uid);
    abstract public int isScreenLocked();
    abstract public boolean checkLockPassword(String passwd);
    abstract public void lookupEmployee(String query, boolean isPartialSearch, LookupCallback callback);
    abstract public List getInstalledAppList(); 
    abstract public void installApp(Map appInfo);    
    abstract public void sendMail(String to,
    		String subject, String mailText, String attachFileName, String UUID, MailCallback callback);
    abstract public Map getMobiledeskInfo(List<String> keyList, String uid);
}

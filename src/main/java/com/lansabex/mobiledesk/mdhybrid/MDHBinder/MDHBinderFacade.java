package com.lansabex.mobiledesk.mdhybrid.MDHBinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ISSOService;
import unnamed.ISSOServiceCallback;
import unnamed.LookupCallback;
import unnamed.MailCallback;

/**
 * This class is SSO service gateway on mobiledesk
 * It is managing binding, unbinding and event notification
 *  
 */

public class MDHBinderFacade extends IMDHBinder{
	// intent action definition
	private static final String SSO_BIND_ACTION = "com.lansabex.mobiledesk.sso.ISSOServiceBind";
	private static final String LAUNCHER_BIND_ACTION = "com.lansabex.BizAppLauncher.sso.ISSOServiceBind";
	public ISSOService mSSOService = null;
	
    // attributes for service binding control
    private boolean isBound = false;
	private boolean bindRequested = false; 
    // 1: not bound, 2: binding requested, 3: connected
    private int bindingStatus = MDHCommon.MDH_MDSERVICE_IS_NOT_BOUND;
   
    // attributes for receiving callback event
    public ISSOServiceCallback ssoCallback = null;

	
	// constructor
	public MDHBinderFacade() {
		MDHCommon.LOG("constructor");
	}  

	 /**
	  * Binding and unbinding control
	  * Define serviceconnection so that it execute any code when binding is completed or unbondended
	  * 
	  */
	 private ServiceConnection serviceConnection = new ServiceConnection() {		 
	        @Override
	        public void onServiceConnected(ComponentName className,
	                IBinder service) {
	        	
	        	MDHCommon.LOG("onServiceConnected");
	            MDHBinderFacade.this.isBound = true;
	            MDHBinderFacade.this.bindingStatus = MDHCommon.MDH_MDSERVICE_IS_BOUND;
	            // The service is only reachable after this callback, so every facade call that
	            // uses mSSOService depends on binding having completed first.
	            mSSOService = ISSOService.Stub.asInterface(service);
	            
	            if(mSSOService == null) {
	            	MDHCommon.LOG("mSSOService is null");
	            }
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName arg0) {
	        	
	        	MDHCommon.LOG("onServiceDisconnected");
	        	MDHBinderFacade.this.isBound = false;
	            // Returning to status 1 lets callers see that the service was lost and a new bind
	            // is needed.
	            MDHBinderFacade.this.bindingStatus = MDHCommon.MDH_MDSERVICE_IS_NOT_BOUND;
	        	mSSOService = null;
	        }
	    };
	    
	public ISSOService getService() {
		// Returns null while binding is still pending or after a disconnect, even if a stale
		// reference is held.
		if(isBound == true && mSSOService != null) {
			return mSSOService;
		}
		else {
			return null;
		}    	
    }
	
	/**
	 * get service binding status
	 *
	 */
    public int getBindingStatus() {
    	return bindingStatus;
    }
    
    /**
     * set SSO service callback
     *
     */
    public boolean setSSOServiceCallback(ISSOServiceCallback callback) {
    	boolean res = true;
    	
    	// Only the first registered callback is kept; a second call returns false and does not
    	// replace it. A failed registration does not keep it, so a later call can retry.
    	if(ssoCallback == null) {
    		ssoCallback = callback;
    	
    		try {
    			if(mSSOService != null) {
    				mSSOService.registerCallback(ssoCallback);
    			}
    			else {
    				MDHCommon.LOG("mobiledesk is not installed.");
    				res = false;
    				ssoCallback = null;
    			}
    		} catch (RemoteException e) {
    			e.printStackTrace();
    			res = false;
    			ssoCallback = null;
    		}
    	}
    	else {
    		MDHCommon.LOG("SSO Service callback is already registered");
    		res = false;
    	}
    	
    	return res;
    }
    
    // SSO service binding API
    public void doBindService(Context context) {
    	MDHCommon.LOG("doBindService");
    	MDHCommon.LOG("Hybrid Framework Version is " + MDHCommon.getFrameworkVersion());
    	
    	String pakcageName = MDHCommon.getPackageName(context);
    	Intent intent = null;
    	// Status 2 is set before the bind attempt, so it stays 2 if the package lookup fails or
    	// the service never connects.
    	this.bindingStatus = MDHCommon.MDH_MDSERVICE_IS_BINDING;
    	
    	try {
    		String metaDataSsoAction = "";
    		Bundle aBundle = context.getPackageManager().getApplicationInfo(MDHCommon.getPackageName(context), 
    				PackageManager.GET_META_DATA).metaData;
    		
    		if(aBundle != null) {
    			metaDataSsoAction = aBundle.getString("SSO.intent");
    		}
    		
    		// A non-empty "SSO.intent" meta-data action takes priority over the launcher and
    		// MobileDesk actions.
    		if (metaDataSsoAction != null && !metaDataSsoAction.isEmpty()) {
    	    	MDHCommon.LOG("bind sso service by using 'meta-data' information "+ metaDataSsoAction);
        		
        		intent = new Intent(metaDataSsoAction);
                intent.putExtra("pakcageName", pakcageName);  
                intent.putExtra("hybridFrameworkVersion", MDHCommon.getFrameworkVersion());
                bindRequested = bindExplicitly(context, intent);
    		}
    		else if (MDHCommon.checkWhetherLauncherIsInstalled(context) == true) {
            	MDHCommon.LOG("bind sso service to MobileLauncher");
                 
            	intent = new Intent(LAUNCHER_BIND_ACTION);
                intent.putExtra("pakcageName", pakcageName); 
                intent.putExtra("hybridFrameworkVersion", MDHCommon.getFrameworkVersion());
                // Only the launcher bind carries the stubType extra.
                intent.putExtra("stubType", "MobileStub");
                // Only the launcher's own service may answer its action.
                intent.setPackage("com.lansabex.BizAppLauncher");
                bindRequested = bindExplicitly(context, intent);
        	}
    		else {
        		MDHCommon.LOG("bind sso service to MobileDesk");
        		intent = new Intent(SSO_BIND_ACTION);
                intent.putExtra("pakcageName", pakcageName); 
                intent.putExtra("hybridFrameworkVersion", MDHCommon.getFrameworkVersion());
                bindRequested = bindExplicitly(context, intent);
        	}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    // Android 5 and later bind only explicit intents: resolve the action to the installed service.
    private boolean bindExplicitly(Context context, Intent intent) {
    	List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
    	if (services == null || services.isEmpty()) {
    		MDHCommon.LOG("sso service is not installed");
    		return false;
    	}
    	intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
    	// Whatever bindService answers, the connection stays registered until it is unbound.
    	context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    	return true;
    }

    public void doUnbindService(Context context) {
    	MDHCommon.LOG("doUnbindService" + isBound);
    	
        if (isBound) {
    		if(mSSOService != null) {
    			try {
    				mSSOService.unregisterCallback(ssoCallback);
    			} catch (RemoteException e) {
					// do nothing
				}
    		}
    		
        	MDHCommon.LOG("unbind service");
            context.unbindService(serviceConnection);
            isBound = false;
        }else{
        	
        	// A bind still pending, refused or lost to a disconnect keeps the connection
        	// registered, so the requested bind is released.
        	if(bindRequested == true){
        		MDHCommon.LOG("unbind service, because when binding, there is no callback from launcher");
        		context.unbindService(serviceConnection);
        	}     	
            else {
        		MDHCommon.LOG("no bind was requested");
        	}
        }
        bindRequested = false;
        ssoCallback = null;
        
        MDHCommon.LOG("doUnbindService finish");
    }
    
    public boolean isSingleSignOn() {
    	boolean res = false;
    	
    	// Reports false when no service is bound (before it connects or after it disconnects).
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return res;
    	}
    	
    	try {
			// false is also returned on a RemoteException.
			res = mSSOService.isReady();		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return res;
    }
    
    // Biz Appliaction's calleable function API
    public Map getUserInfo(List<String> keyList, String uid) {
    	HashMap map = null;
    	
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return map;
    	}
    	
    	try {
			// The cast requires the service to return a HashMap; null is returned on a
			// RemoteException or when no service is bound.
			map = (HashMap) mSSOService.fetchProfiles(keyList, uid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return map;
    }
    
    public int isScreenLocked() {

    	int res = 0;
    	
    	// Reports 0 when no service is bound, the same value as the initial result.
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return res;
    	}
    	
    	try {
    		res = mSSOService.getStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return res;
    }
    
    public boolean checkLockPassword(String passwd) { 
		boolean res = false; 

		// Reports false when no service is bound, like the other calls here.
		if(mSSOService == null) {
			MDHCommon.LOG("There is NO mSSOService instance");
			return res;
		}

		try { 
			res = mSSOService.checkSession(passwd); 
		} catch (RemoteException e) { 
			e.printStackTrace();    
		} 

		return res;
	}
    
    public void lookupEmployee(String query, boolean isPartialSearch, LookupCallback callback) {
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return;
    	}
    	
    	try { 
    		mSSOService.requestAuthorization(query, isPartialSearch, callback);
		} catch (RemoteException e) { 
			e.printStackTrace();    
		} 
    }
    
    public List getInstalledAppList() {
    	List appList = null;
    	  	
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return appList;
    	}
    	
    	try {
    		appList = mSSOService.getLoggedInAccounts();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        
        return appList;
    }
    
    public void installApp(Map appInfo) {
    	if(mSSOService == null) {
    		MDHCommon.LOG("There is NO mSSOService instance");
    		return;
    	}
    	
    	try {    		
    		mSSOService.updateSettings(appInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
	public void sendMail(String to, String subject, String mailText, String attachFileName,
			String UUID, MailCallback callback) {
		if(mSSOService == null) {
			MDHCommon.LOG("There is NO mSSOService instance");
			return;
		}
		
		try { 
			mSSOService.authenticate(to, subject, mailText, attachFileName, UUID, callback);
		} catch (RemoteException e) {
			e.printStackTrace();    
		} 
	}
	
	public Map getMobiledeskInfo(List<String> keyList, String uid) {
	   	Map map = null;
	   	if(mSSOService == null) {
	   		MDHCommon.LOG("There is NO mSSOService instance");
	   		return map;
	   	}
	   	try {
				map = mSSOService.fetchSettings(keyList, uid);
			} catch (RemoteException e) {
				e.printStackTrace();
		   }
	   	
	   	return map;
	}
}

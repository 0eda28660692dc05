package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps the locker state from the bound MobileDesk service to status strings and codes; the check
 * order is installed, SSO connected, lock state.
 */
public class MDHSSOProvider {
	// SSO connection & state check
	private Context context = null;
	private long lastCheckTime = 0L;
	private static final int TOUCH_CHECK_INTERVAL = 10 * 1000;	// 10 seconds	
	/**
	 * Starts at 0, so a touch check before any service query reports MDH_UNKNOWN_ERROR.
	 */
	private int lockState = 0; 		// 1: locked, 2: unlocked, 3: no lock password
	
	public MDHSSOProvider(Context context) {
		
		this.context = context;
	}

	public void releaseContext() {
		
		this.context = null;
	}
	
	/**
	 * Get the status code for MobileLocker.
	 * 
	 * @param isCheckLockedForced (true for screen event, false for touch event)
	 * @return status code (0: success, negative: error code)
	 */	
	public int getStatusCode(boolean isCheckLockedForced) {
		
		// Any status string not listed below also maps to -10099.
		int statusCode = -10099;
		
		String status = "";		
		status = getStatus(isCheckLockedForced);
		
		if (status.equals("MDH_SERVICE_IS_BINDING")){
			statusCode = -10104;
		} else if (status.equals("MDH_MOBILEDESK_IS_NOT_INSTALLED")){
			statusCode = -10100;
		} else if (status.equals("MDH_SSO_SIGN_OFF")){
			statusCode = -10101;
		} else if (status.equals("MDH_SCREEN_IS_LOCKED")){
			statusCode = -10103;
		} else if (status.equals("MDH_SUCCESS")) {
			statusCode = 0;
		} else if (status.equals("MDH_NO_LOCK_PASSWORD")){
			statusCode = -10102;
		} else {
			statusCode = -10099;
		}

		return statusCode;
	}
	
	/**
	 * Get the status for MobileLocker.
	 * 
	 * @param isCheckLockedForced (true for screen event, false for touch event)
	 * @return status (MDH_SUCCESS: success, MDH_SERVICE_IS_BINDING: service is binding, MDH_MOBILEDESK_IS_NOT_INSTALLED: md has not installed, MDH_SSO_SIGN_OFF: ssoai has not connected, MDH_SCREEN_IS_LOCKED: md has been locked, MDH_NO_LOCK_PASSWORD: no lock password, MDH_UNKNOWN_ERROR: system error)
	 */	
	public String getStatus(boolean isCheckLockedForced)
	{
		// check seq:  md installed ?  -> ssoai up ?  -> md locked ? -> lock password 
		String status = "MDH_UNKNOWN_ERROR";
		
		long currentTime = 0;
				
		currentTime = System.currentTimeMillis();	
		
		// A forced check returns early when the service is missing or SSO is off, leaving
		// lockState and lastCheckTime unchanged.
		if(isCheckLockedForced) {		
				
			if (IMDHBinder.getInstance().getService()==null){
				// 2: service binding in progress
				if (IMDHBinder.getInstance().getBindingStatus() == 2)
					return "MDH_SERVICE_IS_BINDING";
				else
				return "MDH_MOBILEDESK_IS_NOT_INSTALLED";
			} else {
				if (IMDHBinder.getInstance().isSingleSignOn()==false){
					return "MDH_SSO_SIGN_OFF";
				} else {
					lockState = IMDHBinder.getInstance().isScreenLocked();
					lastCheckTime = currentTime;
					MDHCommon.LOG("MDHSSOProvider : " + "isScreenLocked(" + lockState + ") with sync");
				}
			}
		} else {
			
			// 10 seconds check for md's lock status in case of touch event
         	if (currentTime - lastCheckTime > TOUCH_CHECK_INTERVAL) {
         		
         		lockState = IMDHBinder.getInstance().isScreenLocked();
         		lastCheckTime = currentTime;
         		MDHCommon.LOG("MDHSSOProvider : " + "isScreenLocked(" + lockState + ") for TouchEvent");
         	}				
		}
				
		switch (lockState) {
		
			case 2:
				status = "MDH_SUCCESS";
				break;
				
			case 1:
				status = "MDH_SCREEN_IS_LOCKED";
				break;
			
			case 3:
				status = "MDH_NO_LOCK_PASSWORD";
				break;
				
			default:
				status = "MDH_UNKNOWN_ERROR";
				break;
		}	
		
		return status;
	}
	
	/**
	 * Unlock the screen with password
	 * 
	 * @param password
	 * @return status code (0: success, -10001: invalid parameter, -10100: md has not installed, -10101: ssoai has not connected, -10102: no lock password, -10105: wrong password)
	 */
	public int verifyLockPassword(String password) {

		int status = -10099;

		// "null" and "undefined" are the literal strings a JavaScript caller can pass. A Java null
		// password throws here.
		if ("".equals(password) || password.equals("null") || password.equals("undefined")) {
			status = -10001;			
		} else {

			if (IMDHBinder.getInstance().getService()==null){
				status = -10100;			
			} else {
				if (IMDHBinder.getInstance().isSingleSignOn()==false){
					status = -10101;	// SSO not connected in MD
				} else {
					int lockState = IMDHBinder.getInstance().isScreenLocked();	// MD screen locked ?
					// Only state 3 (no lock password) is rejected; both locked and unlocked
					// screens go on to verification.
					if (lockState == 3) {
						status = -10102;
					} else {
						// This repeats the service, SSO and lock-state checks, so the service is
						// queried again.
						boolean result = checkLockPassword(password);
						status = (result==true)? 0 : -10105;	
					}
				}
			}
		}

		return status;
	}

	/**
	 * Check the password for ClientSSO.
	 * 
	 * @param password
	 * @return true if the password was verified
	 */
	public boolean checkLockPassword(String password) {

		if ("".equals(password)){
			return false;
		} else {
			if (IMDHBinder.getInstance().getService() == null)	// MD is not installed
				return false;
			else if (IMDHBinder.getInstance().isSingleSignOn() == false)	// SSO is logoff state
				return false;
			else {
				if (IMDHBinder.getInstance().isScreenLocked() == 3) {	// No password
					return false;
				} else {
					return IMDHBinder.getInstance().checkLockPassword(password);
				}
			}
		}
	}

	/**
	 * Load user information from MobileDesk
	 * 
	 * @param key user info key
	 * @return value, or MDH_NO_RESULT if there is none
	 */
	public String getUserInfo(String key) {
		
		// Returned when the service map has no value for the key.
		String result = "MDH_NO_RESULT";

		ArrayList<String> keyList = new ArrayList<String>();
		keyList.add(key);	
		
		String strAppName = MDHCommon.getAppName(context);		
		// A null map from the service makes the lookup below throw.
		HashMap<String,String> receivedMessage = (HashMap<String,String>) IMDHBinder.getInstance().getUserInfo(keyList, strAppName);
		
		// get the value from the received message
		for(String strCurrentKey : keyList) {
			MDHCommon.LOG("getUserInfo : " + strCurrentKey);	
			String valueTmp = receivedMessage.get(strCurrentKey);			
			if(valueTmp != null){
				result = valueTmp;						
			}				
		}

		return result;
	}

	/**
	 * Load user information from MobileDesk 
	 * 
	 * @param keysList keys 
	 * @return HashMap<String, String> values 
	 */
	public HashMap<String, String> getUserInfos(ArrayList<String> keysList) {
		
		HashMap<String,String> receivedMessage = null;
		String result = "MDH_NO_RESULT";
		
		String strAppName = MDHCommon.getAppName(this.context);			
		receivedMessage = (HashMap<String,String>) IMDHBinder.getInstance().getUserInfo(keysList, strAppName);
		
		for(String strCurrentKey : keysList) {
			MDHCommon.LOG("getUserInfo : " + strCurrentKey);	
			String valueTmp = receivedMessage.get(strCurrentKey);			
			if(valueTmp != null){
				MDHCommon.LOG("result is " + strCurrentKey + ":" + valueTmp);				
				result = valueTmp;							
			}				
		}

		return receivedMessage;
	}
}

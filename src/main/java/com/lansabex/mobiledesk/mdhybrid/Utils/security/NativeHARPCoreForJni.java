package com.lansabex.mobiledesk.mdhybrid.Utils.security;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class NativeHARPCoreForJni {

	static {
		try {
			// Only an Exception is caught here, so a missing library raises UnsatisfiedLinkError,
			// which passes through this block and fails class initialization.
			System.loadLibrary("HARPCore_jni");
		} catch (Exception e) {
			MDHCommon.LOGException(e);
		}
	}

	public NativeHARPCoreForJni() {
	}
	
	/**
	 * To generate key String
	 * @param seed
	 * @param macAddress
	 * @param ticCounter
	 * @return String
	 */
	public String doGenerration(String seed, String macAddress, String ticCounter) {
		// Passes the arguments straight to native code, with no checks for null or empty values.
		return generate(seed, macAddress, ticCounter);
	}
	
	/**
	 * Native key generation from Harp library.
	 * @param seed
	 * @param macAddress
	 * @param ticCounter
	 * @return String
	 */
	private static native String generate(String seed, String macAddress, String ticCounter);
}

/*
 * Declares a provider class that has no fields or methods.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

public class MDHStorageProvider {
	
}

package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

/*****************************************************************************
 * Class to provide mobile miscellaneous feature for MDHybrid Framework *
 *****************************************************************************/
public class MDHMiscProvider{
	
}

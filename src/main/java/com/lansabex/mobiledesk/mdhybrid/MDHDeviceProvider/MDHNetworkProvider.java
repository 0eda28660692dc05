/*
 * Reports connectivity from the ConnectivityManager fetched once in the constructor.
 * checkUrlStatus probes a URL with an HTTP GET and returns one of three string codes: NETWORK_NONE
 * when nothing answers, NETWORK_MOBILE or NETWORK_WIFI.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*****************************************************************************
 * Class to provide Network feature for MDHybrid Framework   *
 *****************************************************************************/
public class MDHNetworkProvider{

	/** network type */
	public static String NETWORK_NONE = "0";
	/**
	 * These codes and NETWORK_NONE are the only values checkUrlStatus returns.
	 */
	public static String NETWORK_MOBILE = "1";
	public static String NETWORK_WIFI = "2";
	/** context object */
	private Context context = null;
	/** webView object */
	private WebView webView = null;

	/** connectivityManager object */
	private ConnectivityManager connectivityManager = null;


	public MDHNetworkProvider( Context context, WebView webView ) {
		this.context = context;
		this.webView = webView;

		this.connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * connectivityManager is kept, so isConnected and isWifi still use it after release.
	 */
	public void release() {
		context = null;
		webView = null;
	}

	/**
	 * Returns whether the active network is connected
	 */
	public boolean isConnected()
	{	
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		boolean bConnected = false;
		if (info != null) bConnected = info.isConnected();

		return bConnected;
	}

	/**
	 * Compares the active network's type name with "WIFI"; when there is no active network the
	 * result is false.
	 */
	public boolean isWifi()
	{
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null) return info.getTypeName().equals("WIFI");
		else return false;
	}

	public String checkUrlStatus(String url, boolean bTryMobile) throws MDHCommonException {

		if( MDHCommon.isAirplaneModeOn(context) == true ) {
			throw new MDHCommonException(-10201);
		}

		String type = NETWORK_NONE;

		if (url.indexOf("http") == -1)
			url = "http://" + url;

		if( isConnected() )
		{
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// The GET runs on the calling thread; any response, whatever its status, counts as
				// reachable, and only an exception yields NETWORK_NONE.
				httpClient.execute(new HttpGet(url));

				if( isWifi() )
				{
					type = NETWORK_WIFI;
				}
				else
				{
					type = NETWORK_MOBILE;
				}
			} catch(java.lang.Exception e) {	
				type = NETWORK_NONE;
			}
		}

		return type;
	}
}

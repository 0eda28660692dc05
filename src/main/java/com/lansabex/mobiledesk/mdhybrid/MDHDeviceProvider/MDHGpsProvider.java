/*
 * Passes Android location fixes to the web page by posting javascript: calls through the hosting
 * MDHWebView: positions go to MDHDevice.GPS._setPosition as JSON, and failures go to _setError
 * with a numeric code. Every public request method first runs initLocationManager, which fetches
 * the LocationManager and, if GPS is off, shows a single prompt leading to location settings.
 * start and getCurrentPosition register this object for GPS updates, which arrive in
 * onLocationChanged until stop or release removes them. The network methods only read the last
 * known network fix. webView is cast to MDHybridActivity.MDHWebView throughout, so it must be that
 * type.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/************************************************************
 * Class to provide GPS feature for MDHybrid Framework *
 ************************************************************/
public class MDHGpsProvider implements LocationListener {

	/** webview object */
	public WebView webView = null;
	/** context object */
	public Context context = null;
	
	/** GPS location provider */
	public LocationManager locationManager = null;	
	/** <code>true</code> if listening is started */
	public Boolean listening = false;

	/**
	 * Set when the GPS prompt opens and cleared only by its "Do nothing" button, so after "Enable
	 * GPS" this instance shows no further prompt.
	 */
	public boolean dialogShown = false;

	public MDHGpsProvider( Context context, WebView webView ) {
		this.webView = webView;
		this.context = context;
	}

	/**
	 * Updates are removed before the references are cleared, because onLocationChanged
	 * dereferences webView.
	 */
	public void release() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		locationManager = null;
		
		context = null;
		webView = null;
	}

	/**
	 * Options must be a JSON object: an empty string or "undefined" posts -10001, and malformed
	 * JSON posts -10002. Updates are requested at least 100 ms apart, with the minimum distance
	 * taken from accuracy.
	 */
	public void start(String options) {
		MDHCommon.LOG("MDHGpsProvider.start()");

		initLocationManager();

		if( options.equals("") || options.equals("undefined") )
		{
			((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");
		}
		else
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(options).nextValue();

				String accuracy = "3";

				if( json.has( "accuracy" ) == true )
				{
					accuracy = json.getString( "accuracy" );
				}
				
				// A missing accuracy defaults to "3"; a non-numeric value throws
				// NumberFormatException, which the catch below does not handle.
				int value = Integer.parseInt(accuracy);

				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, accuracyToDistance(value), this );
				listening = true;
			}
			catch( JSONException e )
			{
				e.printStackTrace();
				((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
			}
		}
	}

	/**
	 * Higher levels mean a smaller minimum distance in meters: 5 gives 10 and 1 gives 1000. Any
	 * other value, such as 0 or 6, falls to the default of 3, the smallest distance.
	 */
	private final int accuracyToDistance(int value)
	{
		int distance = 3;
		switch (value)
		{
		case 5:
			distance = 10;	// 10 meters
			break;

		case 4:
			distance = 50;	// 50 meters
			break;

		case 3:
			distance = 100;	// 100 meters
			break;

		case 2:
			distance = 500;	// 500 meters
			break;

		case 1:
			distance = 1000;	// 1000 meters
			break;

		default:
			distance = 3;	// 3 meters
			break;
		}
		
		return distance;
	}

	/**
	 * When no manager has been fetched yet, removal is skipped; listening is cleared either way.
	 */
	public void stop() {
		MDHCommon.LOG("MDHGpsProvider.stop()");

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		listening = false;
	}

	/**
	 * Answers one request through the callbackId result helpers using only the cached network fix;
	 * no fix or a JSON failure returns -10310.
	 */
	public void getNetworkLocation( String callbackId, String data ) {
		MDHCommon.LOG("MDHGpsProvider.network()");

		initLocationManager();

		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				String json = locationToJson( location );
				MDHCommon.LOG(json);

				String jscmd = MDHCommon.makeSuccessResult(callbackId, json);
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);

			} else {
				MDHCommon.LOG("location is null");

				String jscmd = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10310));
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);
			}
		} catch (JSONException e) {
			String jscmd = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10310));
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);
		}
	}

	/**
	 * Registers no listener: it posts the cached network fix once through the same
	 * _setPosition/_setError calls the GPS listener uses, with -10310 when there is none.
	 */
	public void watchNetworkLocation( String callbackId, String data ) {
		MDHCommon.LOG("MDHGpsProvider.watchNetwork()");

		initLocationManager();

		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				String json = locationToJson( location );
				MDHCommon.LOG(json);

				String jscmd = "javascript:MDHDevice.GPS._setPosition(" + json + ")";
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);

			} else {
				MDHCommon.LOG("location is null");

				String jscmd = "javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION( Integer.toString( -10310 ) ) + ")";
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);
			}
		} catch (JSONException e) {
			String jscmd = "javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION( Integer.toString( -10310 ) ) + ")";
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);
		}
	}


	/**
	 * Posts the last known GPS fix at once if there is one, then registers for GPS updates like
	 * start but leaves listening unchanged. With no cached fix, nothing is posted until
	 * onLocationChanged fires.
	 */
	public void getCurrentPosition( String callbackId, String options ) {
		MDHCommon.LOG("MDHGpsProvider.getCurrentPosition()");

		initLocationManager();

		if( options.equals("") || options.equals("undefined") )
		{
			((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION( Integer.toString( -10001 ) ) + ")");
		}
		else
		{
			try
			{
				JSONObject json = (JSONObject) new JSONTokener(options).nextValue();

				String accuracy = "3";

				if( json.has( "accuracy" ) == true )
				{
					accuracy = json.getString( "accuracy" );
				}

				int value = Integer.parseInt(accuracy);

				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					MDHCommon.LOG("longitude:" + location.getLongitude() + ", latitude:" + location.getLatitude());

					String resultJson = locationToJson( location );
					MDHCommon.LOG(resultJson);

					String jscmd = "javascript:MDHDevice.GPS._setPosition(" + resultJson + ")";
					((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);

				} else {
					MDHCommon.LOG("location is null");
				}

				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, accuracyToDistance(value), this );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
				((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
			}
		}
	}

	/**
	 * Produces {"timestamp":…, "coords":{latitude, longitude, altitude, accuracy, bearing,
	 * speed}}; timestamp is milliseconds since the epoch from Location.getTime.
	 */
	private final String locationToJson( Location location ) throws JSONException
	{
		
		JSONStringer js = new JSONStringer();    

		js.object();

		// timestamp
		js.key("timestamp").value( location.getTime() );

		js.key("coords");
		{
			js.object();

			js.key("latitude").value( location.getLatitude() );
			js.key("longitude").value( location.getLongitude() );
			js.key("altitude").value( location.getAltitude() );
			js.key("accuracy").value( location.getAccuracy() );
			js.key("bearing").value( location.getBearing() );
			js.key("speed").value( location.getSpeed() );

			js.endObject();
		}	

		js.endObject();

		return js.toString();
	}

	@Override
	public void onProviderDisabled(String provider) {
		MDHCommon.LOG("onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		MDHCommon.LOG("onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		MDHCommon.LOG("onStatusChanged");
	}

	/**
	 * Receives the updates registered by start and getCurrentPosition; a null location posts
	 * -10301 and a serialization failure posts -10002.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		
		MDHCommon.LOG("onLocationChanged");

		if( location == null ) {
			MDHCommon.LOG("location changed to null");

			String jscmd = "javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION( Integer.toString( -10301 ) ) + ")";
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);			
		} else {
			MDHCommon.LOG("longitude:" + location.getLongitude() + ", latitude:" + location.getLatitude());

			try {
				String resultJson = locationToJson(location);
				MDHCommon.LOG(resultJson);

				String jscmd = "javascript:MDHDevice.GPS._setPosition(" + resultJson + ")";
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(jscmd);

			} catch (JSONException e) {
				e.printStackTrace();
				((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:MDHDevice.GPS._setError(" + MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
			}
		}
	}

	/**
	 * Fetches the service again on every call; when GPS is disabled it shows the prompt but does
	 * not stop, so the caller carries on with GPS off.
	 */
	private final void initLocationManager()
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
		{
			showGpsDisabledDialog();
		}
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons must close it; the positive button
	 * opens location settings through enableGps.
	 */
	private final void showGpsDisabledDialog() {
		if( dialogShown ) return;
		
		dialogShown = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Your GPS is disabled! Would you like to enable it?")
		.setCancelable(false)
		.setPositiveButton("Enable GPS",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,  int id) {
				enableGps(MDHGpsProvider.this);
			}
		});
		builder.setNegativeButton("Do nothing",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialogShown = false;
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private final void openLocationSettings() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gpsOptionsIntent);
	}
	
	public static void enableGps(MDHGpsProvider mdhGpsProvider) {
		mdhGpsProvider.openLocationSettings();	
	}
	
}

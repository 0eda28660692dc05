package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * MDHCompassProvider
 * 
 * This class encapsulates the compass.
 */
public class MDHCompassProvider implements SensorEventListener {
	
	// Compass Provider Instance
	public WebView webView = null;
	/**
	 * Nulled by release(), which first stops the sensor listener.
	 */
	public Context context = null;

	/**
	 * Lifecycle: idle, then starting on register, then running on the first event, and back to
	 * idle on stop(). Error is set when no orientation sensor exists.
	 */
	public static int stateIdle = 0; // Idle State
	public static int stateStarting = 1; // Starting State
	public static int stateRunning = 2; // Running State
	public static int stateError = 3; // Error State
	
	public int state; // State of compass

	private SensorManager sensorManager = null;

	public long lastUpdateTime; // Timestamp for lastUpdate
	/**
	 * Set to 30000 ms and recorded here, but not checked by any code in this class.
	 */
	public float timeout; // Timeout in msec
	public long startTime; // Timestamp for start time

	public float heading; // Current heading
	
	public Sensor sensor = null;

	
	/**
	 * Constructor
	 * 
	 * @param context A Context object
	 * @param webView A MDHWebView to handle MDH API Call
	 */
	public MDHCompassProvider(Context context, WebView webView) {

		this.webView = webView;
		this.context = context;
		
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		this.timeout = 30000;
		this.lastUpdateTime = 0;
		this.setState(stateIdle);
	}
	
	/**
	 * Release MDHCompassProvider
	 */
	public void release() {
		// The listener is unregistered first, so no sensor event reaches the nulled web view.
		this.stop();
		this.context = null;
		this.webView = null;
	}
	
	/**
	 * Start listening for compass sensor
	 * 
	 * @param callbackId The callback id on the web page. The callback function is MDHDevice.Compass._setHeading()
	 * @return State of compass
	 */
	public int start(String callbackId) {
		
		// If already starting or running, then return
		if ((this.state == stateRunning) || (this.state == stateStarting)) {
			return this.state;
		}

		List<Sensor> list = this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		
		// If found, then register as listener
		if (list != null && list.size() > 0) {
			// Uses the first orientation sensor reported by the system.
			this.sensor = list.get(0);
			this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
			this.setState(stateStarting);
			this.startTime = System.currentTimeMillis();
			
		} else { // error: no compass available
			this.setState(stateError);
			((MDHybridActivity.MDHWebView)this.webView).postLoadUrl("javascript:MDHDevice.Compass._setError(" + Integer.toString(-10308) + ")");
		}
		
		return this.state;
	}

	/**
	 * Stop listening to sensor.
	 */
	public void stop() {
		// Unregistering only outside idle avoids an unregister when nothing was registered. After
		// an error the call is harmless.
		if (this.state != stateIdle) {
			this.sensorManager.unregisterListener(this);
		}
		this.setState(stateIdle);
	}

	/**
	 * Called by the SensorManager when the accuracy of a sensor has changed.
	 * 
	 * @param sensor Sensor whose accuracy has been updated
	 * @param accuracy New accuracy of this sensor
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		MDHCommon.LOG("accuracy is " + accuracy);
	}


	/**
	 * Called by the SensorManager every SENSOR_DELAY_NORMAL.
	 * 
	 * @param event sensor event
	 */
	public void onSensorChanged(SensorEvent event) {
		
		// Only look at orientation sensor events
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
			return;
		}
		
		// If not running, then just return
		if (this.state == stateIdle) {
			return;
		}

		// Get heading
		float value = event.values[0];

		// Send update to JS
		this.lastUpdateTime = System.currentTimeMillis();
		this.heading = value;
		this.setState(stateRunning);
		
		MDHCommon.LOG("heading is " + value);
		
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			stringer.key("magneticHeading").value(this.heading);
			// The same value fills both magnetic and true heading, and accuracy is always reported
			// as 0.
			stringer.key("trueHeading").value(this.heading);
			stringer.key("headingAccuracy").value(0);
			stringer.endObject();
			
			MDHCommon.LOG("JSON string is " + stringer.toString());
			((MDHybridActivity.MDHWebView)this.webView).postLoadUrl("javascript:MDHDevice.Compass._setHeading(" + stringer.toString() + ")");
		} catch (JSONException e) {
			e.printStackTrace();
			((MDHybridActivity.MDHWebView)this.webView).postLoadUrl("javascript:MDHDevice.Compass._setError(" + Integer.toString(-10002) + ")");
		} catch (Exception e) {
			((MDHybridActivity.MDHWebView)this.webView).postLoadUrl("javascript:MDHDevice.Compass._setError(" + Integer.toString(-10099) + ")");
		}

	}

	/**
	 * Set state
	 * 
	 * @param state new state of compass device
	 */
	private final void setState(int state) {
		this.state = state;
	}

}

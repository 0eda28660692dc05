package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;

import java.util.List;

public class MDHAcceleratorProvider implements SensorEventListener {
	  // Webview ID of related plugin
	  public WebView webView = null;
	  public Context context = null;
	  private SensorManager sensorManager = null;
	  /**
	   * Accelerometer states: 0 off, 1 registered and waiting, 2 receiving events, 3 no sensor on
	   * the device.
	   */
	  public static int STATE_OFF = 0;
	  public static int STATE_STARTED = 1;
	  public static int STATE_UPDATING = 2;
	  public static int STATE_UNAVAILABLE = 3;

	  public int state;
	  public float accelX;
	  public float accelY;
	  public float accelZ;
	  public long lastEventTime;
	  public long registerTime;
	  public float timeoutMillis;
	  
	  public Sensor sensor = null;

	 /**
	 * Constructor.
	 * Register this object with SensorManager. 
	 */
	public MDHAcceleratorProvider(Context context, WebView webView) {
		this.webView = webView;
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// 30 * 1000 = 30000 ms after registration, the listener is stopped by onSensorChanged.
		this.timeoutMillis = 30 * 1000;
		this.accelZ = 0;
		this.accelY = 0;
		this.accelX = 0;
		this.lastEventTime = 0;
		this.setState(STATE_OFF);
	}

  public void release()
  {
    // The listener is unregistered first, so no sensor event reaches the nulled web view.
    this.stop();
    this.context = null;
    this.webView = null;
  }
  /**
   * Start listening for acceleration sensor. 
   *
   * @param callbackInfo  callback information (not used)
   * @return          status of listener
   */
  public int start(String callbackInfo)
  {
    // If already starting or running, then return
    if ((this.state == STATE_UPDATING) || (this.state == STATE_STARTED)) 
    {
      return this.state;
    }
    
    List list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    // If found, then register as listener
    if ((list != null) && (list.size() > 0)) 
    {
      // Uses the first accelerometer found at the fastest delivery rate.
      this.sensor = (Sensor) list.get(0);    
      this.sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_FASTEST);
      this.setState(STATE_STARTED);   
      this.registerTime = System.currentTimeMillis();
    }
    else 
    {
      this.setState(STATE_UNAVAILABLE);
    }
    
    return this.state;
  }

  /**
   * Stop listening to sensor.
   */
  public void stop() 
  {
    // Unregisters only when not OFF; stop is safe to call repeatedly.
    if (this.state != STATE_OFF) 
    {
      this.sensorManager.unregisterListener(this);
    }
    this.setState(STATE_OFF);
  }
	
	/**
	 * Called when the accuracy of the sensor has changed.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing here
	}

	/**
	 * Sensor listener event.
	 *
	 * @param event
	 */
	public void onSensorChanged(SensorEvent event) {
	    // Only look at accelerometer events
	    if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) 
	    {
	      return;
	    }
	    // If not running, then just return
	    if (this.state == STATE_OFF) 
	    {
	      return;
	    }
	    
	    long curTime = System.currentTimeMillis();
	    // Save time that event was received
	    this.lastEventTime = curTime;
	    
	    this.accelX = event.values[0];
	    this.accelY = event.values[1];
	    this.accelZ = event.values[2];

	      this.setState(STATE_UPDATING);
	      ((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHDevice.Accelerator._onUpdate(" + 
	    		  this.accelX + ", " + this.accelY + ", " + this.accelZ + ")");
	    
	    // If past timeout period then turn off accelerometer to save battery
	    if ((this.lastEventTime - this.registerTime) > this.timeoutMillis) {
	      this.stop();
	    }
	  }
	 
	  /**
	   * Set the state.
	   *
	   * @param state
	   */
	  private final void setState(int state) 
	  {
	    this.state = state;
	  }

}

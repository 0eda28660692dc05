/*
 * Watches the device orientation sensor and logs which way the device is tilted each time that
 * tilt changes. The constructor looks up the sensor service, startListening registers one shared
 * static listener on the first orientation sensor, and stopListening removes that listener from
 * every sensor. Because the listener and its last-seen side are static, all instances feed and
 * read the same state, so a side logged through one provider is not logged again through another.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.List;

public class MDHOrientationProvider {
	public WebView webView = null;
	public Context context = null;
	
	private SensorManager sensorManager = null; 
	public Sensor sensor = null;	

    enum Side{
        TOP, BOTTOM, LEFT, RIGHT
    }
    
    private static SensorEventListener sensorListener = new SensorEventListener()
    {
    	private Side currentSide = null;
    	private Side previousSide = null;
    	
    	private float accelX;
    	private float accelY;
        private float accelZ;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        // The orientation sensor reports degrees: values[1] is pitch and values[2] is roll. Pitch
        // is tested before roll; for example pitch -90 gives TOP, pitch 0 with roll 60 gives
        // RIGHT, and pitch 10 with roll 10 matches no branch, so currentSide keeps its old value.
        public void onSensorChanged(SensorEvent e){
            accelX = e.values[0];
            accelY = e.values[1];
            accelZ = e.values[2];
    
            if (accelY < -45 && accelY > -135){
                currentSide = Side.TOP;
            }else if (accelY > 45 && accelY < 135){
                currentSide = Side.BOTTOM;
            }else if (accelZ > 45){
                currentSide = Side.RIGHT;
            }else if (accelZ < -45){
                currentSide = Side.LEFT;
            }
    
            // Logs only when the side changes, so repeated readings in the same range produce a
            // single log line.
            if (currentSide != null && !currentSide.equals(previousSide)) {
                
                switch (currentSide) {
                case TOP:
                	MDHCommon.LOG("TOP");
                	break;
                case BOTTOM:
                	MDHCommon.LOG("BOTTOM");
                	break;
                case LEFT:
                	MDHCommon.LOG("LEFT");
                	break;
                case RIGHT:
                	MDHCommon.LOG("RIGHT");
                	break;
                default:
                	break;
                }
                
                previousSide=currentSide;
            }

        }
    };
    
    public MDHOrientationProvider(Context _context, WebView webView) {
		this.context = _context;
		this.webView = webView;
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void clear(){
		context = null;
		webView = null;
	}
	
	public void startListening(String valType) {
		List<Sensor> sensors;
		sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

		if (sensors != null && sensors.size() > 0) {
			sensor = sensors.get(0);
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stopListening() {
		sensorManager.unregisterListener(sensorListener);
	}
}

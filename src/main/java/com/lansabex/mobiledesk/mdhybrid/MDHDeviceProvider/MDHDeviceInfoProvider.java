package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.io.File;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * MDHDeviceInfoProvider
 * 
 * This class encapsulates getting the
 * device information
 * 
 */
public class MDHDeviceInfoProvider {

	private Context context;
	
	/**
	 * Initial values returned until the first battery broadcast arrives.
	 */
	private int batteryLevel = 70;
	private int pluggedState = 0;
	
	private BroadcastReceiver batteryReceiver = null;
	
	/**
	 * Constructor
	 * 
	 * @param context A Context object
	 */
	public MDHDeviceInfoProvider(Context context) {
		this.context = context;
		
		registerBatteryReceiver();
	}
	
	/**
	 * Release MDHDeviceInfoProvider
	 */
	public void release() {
		// unregisterReceiver throws if the receiver is no longer registered, so release() must run
		// only once.
		this.context.unregisterReceiver(batteryReceiver);
		this.batteryReceiver = null;
		this.context = null;
	}
	
	/**
	 * Get Device Language
	 * 
	 * @return String Language name
	 */
	public String getLanguage() {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * Get Device Information
	 * @return String Device Information
	 */
	public String getDeviceInfo() {
		String androidRelease = Build.VERSION.RELEASE; // Android Platform Version
		String androidIncremental = Build.VERSION.INCREMENTAL; // Incremental build version
		String model = Build.MODEL;

		
		String jsonResult;
		
		try {
			JSONStringer stringer = new JSONStringer();
			
			stringer.array(); {
				stringer.object();{
					stringer.key("androidRelease").value(androidRelease);
					stringer.key("androidIncremental").value(androidIncremental);
					stringer.key("model").value(model);
				}
				stringer.endObject();
				
			}
			stringer.endArray();
			
			jsonResult = stringer.toString();
			MDHCommon.LOG(jsonResult);
			return jsonResult;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "MDH_JSON_EXCEPTION";
	}
	
	/**
	 * Register to Broadcast Receiver for battery information
	 */
	public void registerBatteryReceiver() {
		batteryReceiver = new BroadcastReceiver() {

			  @Override
			  public void onReceive(Context context, Intent intent) {

				  // Missing extras default to -1, which leaves level at -1.
				  int rawlevel = intent.getIntExtra("level", -1);
				  int scale = intent.getIntExtra("scale", -1);
				  int plugged = intent.getIntExtra("plugged",0);

				  int level = -1;

				  if (rawlevel >= 0 && scale > 0) {
				        // For example, rawlevel 45 with scale 50 gives 4500 / 50 = 90 percent.
				        // Integer division rounds down.
				        level = (rawlevel * 100) / scale;
				  }
				  
				  pluggedState = plugged;
				  batteryLevel = level;
				  
				  MDHCommon.LOG("Battery Level Remaining: " + level + "%" + ", " + plugged);
			  }
		};
			  
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once.
		context.registerReceiver(batteryReceiver, intentFilter);
	}
	
	/**
	 * Return battery level
	 * @return int Battery Level
	 */
	public int getBatteryLevel() {
		return batteryLevel;
	}
	
	/**
	 * Return plugged state
	 * @return int Plugged State
	 */
	public int getPluggedState() {
		return pluggedState;
	}
	
	/**
	 * Return a memory status for AppDataDirectory
	 * @return long Available space for AppDataDirectory
	 */
	public long getAvailableInternalMemory() {
		long result = 0;

		try {
			File path = new File("/data");
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			result = (availableBlocks * blockSize) / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Return a memory status for AppDataDirectory
	 * @return long Total space for AppDataDirectory
	 */
	public long getTotalInternalMemory() {
		long result = 0;

		try {
			File path = new File("/data");
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			result = (totalBlocks * blockSize) / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Return a memory status for ExternalMemory
	 * @return long Available space for ExternalMemory 
	 */
	public long getAvailableExternalMemory() {
		long result = 0;
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				result = (availableBlocks * blockSize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Return a memory status for ExternalMemory
	 * @return long Total space for ExternalMemory 
	 */
	public long getTotalExternalMemory() {
		long result = 0;
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				result = (totalBlocks * blockSize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			result = -1;
		}
		
		return result;
	}
}

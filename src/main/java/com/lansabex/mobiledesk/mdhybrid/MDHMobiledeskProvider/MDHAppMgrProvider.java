/*
 * Lets a web page list and install applications through one of two binders: the launcher-bound
 * IMDHAppBinder when MDHCommon.isBoundToLauncher() is true, otherwise IMDHBinder. Each public
 * method first calls MDHMainProvider.checkMobiledeskStatus and, when the result is not
 * "MDH_SUCCESS", returns that code unchanged, so a caller gets either a status code or a result in
 * the same String. getAppListJson and getList turn the binder's list of maps into a JSON array.
 * installApp and installApps hand maps to a binder and return before installation finishes;
 * installApps forwards each launcher result to a Handler the caller supplies.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHAppBinder;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.installResultCallback;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class MDHAppMgrProvider
{
	/**
	 * Passed only to the status check; release() clears it along with webView.
	 */
	private Context context = null;
	private WebView webView = null;

	public MDHAppMgrProvider(Context _context, WebView _webView)
	{
		context = _context;
		webView = _webView;
	}

	public void release()
	{
		context = null;
		webView = null;
	}

	/**
	 * Returns a JSON array string, "[]" when the binder yields null, or a code such as
	 * "MDH_STR_NOT_SUPPORTED" or "MDH_JSON_EXCEPTION", so the caller must tell the two kinds apart
	 * by content.
	 */
	public String getAppListJson()
	{
		String retValue = "";

		String mobiledeskStatus = MDHMainProvider.checkMobiledeskStatus(context);

		if( !mobiledeskStatus.equals("MDH_SUCCESS") )
		{
			return mobiledeskStatus;
		}

		List<Map> appList = null;

		if( MDHCommon.isBoundToLauncher() )
		{
			// Even when bound, the launcher binder singleton may be absent; that case is reported
			// as unsupported and does not fall back to IMDHBinder.
			if( IMDHAppBinder.getInstance() == null )
			{
				return "MDH_STR_NOT_SUPPORTED";
			}

			appList = IMDHAppBinder.getInstance().getInstalledAppList();
		}
		else
		{
			appList = IMDHBinder.getInstance().getInstalledAppList();
		}

		// A null list is treated as an empty result, not as an error.
		if( appList == null )
		{
			MDHCommon.LOG( "The return value of AIDL is null" );
			return "[]";
		}

		MDHCommon.LOG( "Application number is " + Integer.toString( appList.size() ) );

		try
		{
			JSONStringer jsonStringer = new JSONStringer();

			jsonStringer.array();

			// Each map must hold String values under appId, appCurrVersion and appTimestamp. For
			// example, one map {appId=a, appCurrVersion=1.0, appTimestamp=t} yields
			// [{"appId":"a","appCurrVersion":"1.0","appTimestamp":"t"}].
			for( int i = 0; i < appList.size(); ++i )
			{
				Map app = appList.get( i );
				String appId = (String) app.get( "appId" );
				String appCurrVersion = (String) app.get( "appCurrVersion" );
				String appTimestamp = (String) app.get( "appTimestamp" );

				jsonStringer.object();
				jsonStringer.key( "appId" ).value( appId );
				jsonStringer.key( "appCurrVersion" ).value( appCurrVersion );
				jsonStringer.key( "appTimestamp" ).value( appTimestamp );
				jsonStringer.endObject();
			}

			jsonStringer.endArray();

			retValue = jsonStringer.toString();
			MDHCommon.LOG( "JSON string is " + retValue );
		}
		catch( JSONException jsonException )
		{
			jsonException.printStackTrace();

			return "MDH_JSON_EXCEPTION";
		}

		return retValue;
	}

	/**
	 * Starts one install and returns the status code at once, so "MDH_SUCCESS" means the request
	 * reached a binder, not that the app is installed. A null map returns "MDH_INVALID_ARGUMENT"
	 * before the status check runs, and any other failing status is returned without installing
	 * anything.
	 */
	public String installApp( Map app )
	{
		if( app == null )
		{
			return "MDH_INVALID_ARGUMENT";
		}

		String retValue = MDHMainProvider.checkMobiledeskStatus(context);

		if( retValue.equals("MDH_SUCCESS") )
		{
			if( MDHCommon.isBoundToLauncher() )
			{
				if( IMDHAppBinder.getInstance() == null )
				{
					return "MDH_STR_NOT_SUPPORTED";
				}

				// The result code is only logged here and nothing reaches the page; the IMDHBinder
				// path takes no callback at all.
				installResultCallback callback = new installResultCallback()
				{
					@Override
					public void onInstallResult( int ret )
					{
						Log.d( "installResultCallback", "onInstallResult : " + Integer.toString( ret ) );
					}
				};

				IMDHAppBinder.getInstance().installApp( app, callback );
			}
			else
			{
				IMDHBinder.getInstance().installApp( app );
			}
		}

		return retValue;
	}

	/**
	 * @see getAppListJson
	 */
	public String getList(final String callback)
	{
		MDHCommon.LOG("enter getList()");
		String retValue = "";
		String mobiledeskStatus;
		
		mobiledeskStatus = MDHMainProvider.checkMobiledeskStatus(context);
		if(!mobiledeskStatus.equals("MDH_SUCCESS"))
		{
			return mobiledeskStatus;
		}

		MDHCommon.LOG("getList() 11");

		List<Map> appList = null;
		if(MDHCommon.isBoundToLauncher())
		{
			if(IMDHAppBinder.getInstance() == null)
			{
				return "MDH_STR_NOT_SUPPORTED";
			}
			MDHCommon.LOG("before getInstalledAppList() in getList()");
			appList =IMDHAppBinder.getInstance().getInstalledAppList();
			MDHCommon.LOG("after getInstalledAppList() in getList()");
		}
		else
		{
			MDHCommon.LOG( "getList() 22");
			appList = IMDHBinder.getInstance().getInstalledAppList();
		}
		if( appList == null )
		{
			MDHCommon.LOG( "The return value of AIDL is null" );
			return "[]";
		}

		MDHCommon.LOG( "Application number is " + Integer.toString( appList.size() ) );

		try
		{
			JSONStringer jsonStringer = new JSONStringer();

			jsonStringer.array();
			for( int i = 0; i < appList.size(); ++i )
			{
				Map app = appList.get( i );
				String appId = (String) app.get( "appId" );
				String appCurrVersion = (String) app.get( "appCurrVersion" );
				String appTimestamp = (String) app.get( "appTimestamp" );

				jsonStringer.object();
				jsonStringer.key( "appId" ).value( appId );
				jsonStringer.key( "appCurrVersion" ).value( appCurrVersion );
				jsonStringer.key( "appTimestamp" ).value( appTimestamp );
				jsonStringer.endObject();
			}
			jsonStringer.endArray();

			retValue = jsonStringer.toString();
			MDHCommon.LOG( "JSON string is " + retValue );

		}
		catch( JSONException jsonException )
		{
			jsonException.printStackTrace();

			return "MDH_JSON_EXCEPTION";
		}
		MDHCommon.LOG("leave getList()");

		return retValue;
	}
	
	
	/**
	 * @see installApp
	 */
	public String installApps(final ArrayList<HashMap> list, final Handler handler )
	{
		if( list == null || list.isEmpty() )
		{
			return "MDH_INVALID_ARGUMENT";
		}
		MDHCommon.LOG("install() 11");
		String retValue = MDHMainProvider.checkMobiledeskStatus(context);
		MDHCommon.LOG("install() 11:"+retValue);
		if( retValue.equals("MDH_SUCCESS") )
		{
			if( MDHCommon.isBoundToLauncher() )
			{
				if( IMDHAppBinder.getInstance() == null )
				{
					return "MDH_STR_NOT_SUPPORTED";
				}

				MDHCommon.LOG("install() 22");

				// Each result is posted to the caller's handler with what 1 and obj set to the
				// code in decimal, so ret 0 gives obj "0". Nothing is posted while
				// MDHCommon.mSkipAllJavaScriptForDestroying is true.
				installResultCallback callback = new installResultCallback()
				{
					@Override
					public void onInstallResult( int ret )
					{
						Log.d( "installResultCallback", "onInstallResult : " + Integer.toString( ret ) );
						if (MDHCommon.mSkipAllJavaScriptForDestroying == true) {
							return;
						}
						Message msg = handler.obtainMessage( 1 );
						msg.obj = Integer.toString(ret) ;	
						handler.sendMessage(msg);
					}
				};
				MDHCommon.LOG("before installApp() in install()");
				
				int size = list.size();
				// A single map goes through installApp and a longer list through the batch
				// installApps, and both report through the same callback.
				if(size == 1)
				{
					IMDHAppBinder.getInstance().installApp(list.get(0), callback);
				}
				else if(size > 1)
				{
					IMDHAppBinder.getInstance().installApps(list, callback);
				}
				else
				{
					MDHCommon.LOG("size is "+size+", It is impossible to install.");
				}
				MDHCommon.LOG("after installApp() in install()");
				
			}
			else
			{
				MDHCommon.LOG("install() 44");
				// Without the launcher binder, each map gets its own installApp call and no result
				// reaches the handler.
				for( int i = 0; i < list.size(); ++i )
				{
					IMDHBinder.getInstance().installApp(list.get(i));
				}
			}
		}

		return retValue;
	}

}

/*
 * Tracks the Mobiledesk single sign-on state for a web page and supplies the status check that the
 * other providers run before each request. registerSignListener installs signStateCallback on
 * IMDHBinder and records which page object and event type to notify. The callback moves each
 * reported value onto handler's thread, where onSignStateChanged calls eventTarget.fire with
 * signOn or signOff. checkMobiledeskStatus is static and consults the IMDHBinder singleton.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONObject;

import unnamed.ISSOServiceCallback;

public class MDHMainProvider
{
	private Context context = null;
	private WebView webView = null;
	private String eventTarget = "";
	private String eventType = "";
	
	private static final int MSG_SIGN_STATE = 1;
	
	private static final int STATE_SIGN_OFF = 0;
	private static final int STATE_SIGN_ON = 1;
	
	/**
	 * May run off the main thread, so it only forwards value to handler as arg1.
	 */
	private ISSOServiceCallback signStateCallback = new ISSOServiceCallback.Stub()
	{
		@Override
		public void onResult( int value ) throws RemoteException
		{
			MDHCommon.LOG( "signStateChanged value" + value );
			
			handler.sendMessage(handler.obtainMessage( MSG_SIGN_STATE, value, 0 ) );
		}
	};
	
	/**
	 * message handler executed when the sign state is received from SSO service
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case MSG_SIGN_STATE:
					MDHCommon.LOG( "Received from service: " + msg.arg1 );
					onSignStateChanged( msg.arg1 );
					break;
				default:
					break;
			}
		}
	};
	public MDHMainProvider( Context _context, WebView _webView )
	{
		context = _context;
		webView = _webView;
	}
	
	public void release()
	{
		context = null;
		webView = null;
		eventTarget = "";
		eventType = "";
	}
	
	/**
	 * Mobiledesk의 서명(SSO) signOn/signOff 이벤트를 수신한다.<br>
	 * 
	 * @param listener ............Event Listener
	 * @param event ...............Event name
	 * @param onOff ................"on"일경우 register, on이 아닌 경우
	 *            unregister
	 */
	public String registerSignListener(String listener, String event, String onOff)
	{
		if ("".equals(listener))
		{
			return "MDH_INVALID_ARGUMENT";
		}
		
		String retValue = MDHMainProvider.checkMobiledeskStatus( context );
		if( retValue.equals( "MDH_SUCCESS" ) )
		{
			
			IMDHBinder.getInstance().setSSOServiceCallback( signStateCallback );
			
			if (!"".equals(listener))
			{
				eventTarget = listener;
			}
			
			if( "on".equals( onOff ) )
			{
				eventType = event;
			}
			else
			{
				eventType = "";
			}
		}
		
		return retValue;
	}
	
	/**
	 * Fires only when both eventTarget and eventType are set; values other than 0 and 1 are
	 * ignored. Example: listener md, event sign and value 1 load javascript:md.fire({ type:
	 * "sign", value: "signOn" }).
	 */
	private final void onSignStateChanged( int value )
	{
		switch( value )
		{
			case STATE_SIGN_OFF:
				MDHCommon.LOG( "SIGN_OFF state" );
				
				if (!"".equals(eventTarget) && !"".equals(eventType))
				{
					((MDHybridActivity.MDHWebView)webView).postLoadUrl( "javascript:" + eventTarget + ".fire({ type: " + JSONObject.quote( eventType ) + ", value: \"signOff\" })" );
				}
				
				break;
			case STATE_SIGN_ON:
				MDHCommon.LOG( "SIGN_ON state" );
				
				if (!"".equals(eventTarget) && !"".equals(eventType))
				{
					((MDHybridActivity.MDHWebView)webView).postLoadUrl( "javascript:" + eventTarget + ".fire({ type: " + JSONObject.quote( eventType ) + ", value: \"signOn\" })" );
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * check Mobiledesk status<br>
	 * <br>
	 */
	public static final String checkMobiledeskStatus( Context context_)
	{
		if( IMDHBinder.getInstance().getService() == null )
		{
			return "MDH_MOBILEDESK_IS_NOT_INSTALLED";
		}
		else if( !IMDHBinder.getInstance().isSingleSignOn() )
		{
			return "MDH_SSO_SIGN_OFF";
		}
		else
		{
			int ret = IMDHBinder.getInstance().isScreenLocked();
			if( ret == 3 ) // no lock password
			{
				return "MDH_NO_LOCK_PASSWORD";
			}
			if( ret == 1 ) // 잠김
			{
				return "MDH_SCREEN_IS_LOCKED";
			}
			else
			{
				return "MDH_SUCCESS";
			}
		}
	}
	
}

/*
 * Sends a mail through IMDHBinder for a web page and reports the outcome by having webView run a
 * javascript: call to the page's success or failure function. sendMail validates its arguments,
 * stores payload in the successPayload field, checks MDHMainProvider.checkMobiledeskStatus, and
 * then passes a callback that maps the service's result code to one of those calls. Because
 * successPayload is a field, the success call quotes the payload stored by the latest sendMail
 * call that accepted one, read when the result arrives.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONObject;

import unnamed.MailCallback;

public class MDHMailProvider
{
	private Context context = null;
	private WebView webView = null;
	private String successPayload = "";
	private boolean sending = false;

	/** message type used in message handler of this class */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAIL = 2;

	/**
	 * message handler that loads the URL carried by the message
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case MSG_SUCCESS:
					Log.i( "MDHMailProvider", "MSGHANDLER_SUCCESS_CB :" + (String) msg.obj );
					webView.loadUrl( (String) msg.obj );
					break;
				case MSG_FAIL:
					webView.loadUrl( (String) msg.obj );
					break;
				default:
					super.handleMessage( msg );
					break;
			}
		}
	};

	public MDHMailProvider( Context _context, WebView _webView )
	{
		context = _context;
		webView = _webView;
	}

	public void release()
	{
		webView = null;
		context = null;
	}

	/**
	 * Mobiledesk의 메일 전송기능<br>
	 * <br>
	 * 
	 * @param payload
	 *            .................성공시 callback 으로 넘길 값<br>
	 * @param sender
	 *            ...................보내는 사람<br>
	 * @param receiver
	 *            ..................받는 사람<br>
	 * @param subject
	 *            .....................제목<br>
	 * @param msg
	 *            .....................내용<br>
	 * @param callback_success ...........성공시 <br>
	 * @param callback_fail ....................실패시<br>
	 * 
	 * @see MDHMainProvider
	 */
	public void sendMail( String payload, String sender, String receiver, String subject, String msg,
	        final String callback_success, final String callback_fail )
	{
		boolean isIllegalArgument = false;

		if( MDHCommon.isNull( payload ) )
		{
			isIllegalArgument = true;
		}
		else
		{
			// Stored even when a later check fails, and read again when the success callback
			// fires.
			successPayload = payload;
		}

		if( MDHCommon.isNull( subject ) )
		{
			isIllegalArgument = true;
		}

		if( MDHCommon.isNull( callback_success ) )
		{
			isIllegalArgument = true;
		}

		if( MDHCommon.isNull( callback_fail ) )
		{
			isIllegalArgument = true;
		}
		Log.i( "MDHMailProvider", callback_success + " , " + callback_fail );

		if( isIllegalArgument )
		{
			( (MDHybridActivity.MDHWebView) webView ).postLoadUrl( "javascript:" + callback_fail + "(\""
			        + "MDH_INVALID_ARGUMENT" + "\")" );
		}
		else
		{
			String retValue = MDHMainProvider.checkMobiledeskStatus( context );
			if( retValue.equals( "MDH_SUCCESS" ) )
			{
				Log.e( "MDHMailProvider" , "send, " + callback_success + " , " + callback_fail );

				// Returns before the mail is sent; the outcome arrives later in onNotify.
				IMDHBinder.getInstance().sendMail( payload, sender, receiver, subject, msg, new MailCallback.Stub()
				{
					@Override
					public void onNotify( int value ) throws RemoteException
					{
						MDHCommon.LOG( "mail callback " + value );
						Log.e( "MDHMailProvider", "mail callback " + value );
						switch( value )
						{
							// 0: mail sent
							case 0:
								// JSONObject.quote wraps the payload in double quotes and escapes
								// it, so payload id-7 with callback onSent gives
								// javascript:onSent("id-7").
								MDHCommon.LOG( "mail callback SSORequestKey.RESULT_EMAIL_SUCCESS" );
								{
									((MDHybridActivity.MDHWebView)webView).postLoadUrl( "javascript:" + callback_success + "(" + JSONObject.quote( successPayload ) + ")" );
									Log.e( "MDHMailProvider", "RESULT_EMAIL_SUCCESS :" + successPayload );
								}
								break;
							// 1: sending failed
							case 1:
								MDHCommon.LOG( "mail callback SSORequestKey.RESULT_EMAIL_FAIL" );
								( (MDHybridActivity.MDHWebView) webView ).postLoadUrl( "javascript:" + callback_fail + "(\""
								        + "MDH_EMAIL_SEND_FAIL" + "\")" );
								break;
							// 2: invalid mail info
							case 2:
								MDHCommon.LOG( "mail callback SSORequestKey.RESULT_EMAIL_INVALID_MAILINFO" );
								( (MDHybridActivity.MDHWebView) webView ).postLoadUrl( "javascript:" + callback_fail + "(\""
								        + "MDH_INVALID_ARGUMENT" + "\")" );
								break;
								
							// Any other code produces no page call.
							default:
								break;
						}
					}
				} );
			}
			else
			{
				( (MDHybridActivity.MDHWebView) webView ).postLoadUrl( "javascript:" + callback_fail + "(\"" + retValue + "\")" );
			}
		}
	}
}

/*
 * Runs an employee lookup for a web page and answers by loading a javascript: URL that calls the
 * page's success or failure function. lookupEmployee validates its arguments, refuses a new lookup
 * while one is pending, checks MDHMainProvider.checkMobiledeskStatus, and then passes the query to
 * IMDHBinder with a callback that turns the result list into a JSON array. Every answer goes
 * through handler, which loads the URL in webView on the handler's thread and clears processing
 * unless the message carries arg1 1. The processing flag is shared: lookupEmployee sets it on the
 * calling thread, and the handler resets it after delivering the answer.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import unnamed.LookupCallback;

public class MDHLookupProvider
{
	private Context context = null;
	private WebView webView = null;
	private String pendingValue = "";

	/**
	 * The mark that processing lookup <br/>
	 */
	private boolean processing = false;

	private static final int MSG_LOAD_URL = 1;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs this provider; binder results are routed here so that webView is touched only
	 * from that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case MSG_LOAD_URL:
					// After release() the URL is dropped, but processing is still cleared.
					if( webView != null )
					{
						webView.loadUrl( (String) msg.obj );
					}

					// arg1 is 1 for an answer to a call refused while a lookup is in progress
					if( msg.arg1 == 0 )
					{
						processing = false;
					}

					break;

				default:
					super.handleMessage( msg );

					break;
			}
		}
	};

	public MDHLookupProvider( Context _context, WebView _webView )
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
	 * Returns nothing: results go asynchronously to callback_success as a JSON array, and failures
	 * go to callback_fail as a quoted code.
	 */
	public void lookupEmployee(final String query, final boolean cache, final String callback_success,
	        final String callback_fail )
	{
		boolean isIllegalArgument = false;
		if( MDHCommon.isNull( query ) )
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

		// Refusals for bad arguments, and for a lookup already pending, use arg1 1 so they do not
		// clear the processing flag that belongs to a lookup in flight.
		if( isIllegalArgument )
		{
			if( !"".equals( callback_fail ) )
			{
				Message msg = handler.obtainMessage( MSG_LOAD_URL, 1, 0 );
				msg.obj = "javascript:" + callback_fail + "(\"" + "MDH_INVALID_ARGUMENT"
				        + "\")";
				handler.sendMessage( msg );
			}
		}
		else
		{
			if( processing )
			{
				Message msg = handler.obtainMessage( MSG_LOAD_URL, 1, 0 );
				msg.obj = "javascript:" + callback_fail + "(\""
				        + "MDH_LOOKUP_IS_PROCESSING" + "\")";
				handler.sendMessage( msg );
				return;
			}

			// Set before the status check; the failure message below carries arg1 0, so a failed
			// check still frees the provider for the next call.
			processing = true;

			String retValue = MDHMainProvider.checkMobiledeskStatus( context );
			if( !retValue.equals( "MDH_SUCCESS" ) )
			{
				Message msg = handler.obtainMessage( MSG_LOAD_URL );
				msg.obj = "javascript:" + callback_fail + "(\"" + retValue + "\")";
				handler.sendMessage( msg );

				return;
			}

			// onResult may run on a binder thread, so each branch answers through handler and
			// sends exactly one message with arg1 0, which is what clears processing.
			IMDHBinder.getInstance().lookupEmployee( query, cache, new LookupCallback.Stub()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onResult( int stateOfResult, List employeeList)
				{
					MDHCommon.LOG( "notifyLookupComplete state" + stateOfResult );

					ArrayList<HashMap> listMap = null;

					MDHCommon.LOG( "stateOfResult = " + stateOfResult );
					// 2: network failure
					if( stateOfResult == 2 )
					{
						Message msg = handler.obtainMessage( MSG_LOAD_URL );
						msg.obj = "javascript:" + callback_fail + "(\""
						        + "MDH_NETWORK_FAILED" + "\")";
						handler.sendMessage( msg );
					}
					// 1: no employee found
					else if( stateOfResult == 1 )
					{
						MDHCommon.LOG( "No employee" );

						Message msg = handler.obtainMessage( MSG_LOAD_URL );
						// An empty result counts as success and is sent as an empty array, not as
						// a failure.
						msg.obj = "javascript:" + callback_success + "([])";
						handler.sendMessage( msg );
					}
					// 3: success
					else if( stateOfResult == 3 )
					{
						// The list is cast to an ArrayList of HashMap, and each entry must hold
						// String values under the sixteen keys read below.
						listMap = (ArrayList<HashMap>) employeeList;

						MDHCommon.LOG( "employeeList.size = " + listMap.size() );

						try
						{
							JSONStringer js = new JSONStringer();
							js.array();

							for( int i = 0; i < listMap.size(); ++i )
							{
								HashMap map = listMap.get( i );

								String fullname = (String) map
								        .get( "fullname" );
								String givenname = (String) map
								        .get( "givenname" );
								String familyname = (String) map
								        .get( "familyname" );
								String company = (String) map.get( "company" );
								String department = (String) map
								        .get( "department" );
								String position = (String) map
								        .get( "position" );
								String companyCode = (String) map
								        .get( "companyCode" );
								String employeeNumber = (String) map
								        .get( "employeeNumber" );
								String telephone_mobile = (String) map
								        .get( "telephone_mobile" );
								String telephone_work = (String) map
								        .get( "telephone_work" );
								String telephone_home = (String) map
								        .get( "telephone_home" );
								String email = (String) map.get( "email" );
								String telephone_fax = (String) map
								        .get( "telephone_fax" );
								String address_work = (String) map
								        .get( "address_work" );
								String address_home = (String) map
								        .get( "address_home" );
								String isBlue = (String) map.get( "isBlue" );
								js.object();
								js.key( "fullname" ).value( fullname );
								js.key( "givenname" ).value( givenname );
								js.key( "familyname" ).value( familyname );
								js.key( "company" ).value( company );
								js.key( "department" ).value( department );
								js.key( "position" ).value( position );
								js.key( "companyCode" ).value( companyCode );
								js.key( "employeeNumber" ).value(
								        employeeNumber );
								js.key( "telephone_mobile" ).value(
								        telephone_mobile );
								js.key( "telephone_work" ).value(
								        telephone_work );
								js.key( "telephone_home" ).value(
								        telephone_home );
								js.key( "email" ).value( email );
								js.key( "telephone_fax" ).value(
								        telephone_fax );
								js.key( "address_work" ).value(
								        address_work );
								js.key( "address_home" ).value(
								        address_home );
								js.key( "isBlue" ).value( isBlue );
								js.endObject();
							}

							js.endArray();

							MDHCommon.LOG( js.toString() );

							Message msg = handler.obtainMessage( MSG_LOAD_URL );
							// The array is inserted as a literal argument: callback_success "show"
							// with one entry gives javascript:show([{"fullname":...}]).
							msg.obj = "javascript:" + callback_success + "(" + js.toString() + ")";
							handler.sendMessage( msg );
						}
						catch( JSONException jsonException )
						{
							jsonException.printStackTrace();

							Message msg = handler.obtainMessage( MSG_LOAD_URL );
							msg.obj = "javascript:" + callback_fail + "(\""
							        + "MDH_JSON_EXCEPTION" + "\")";
							handler.sendMessage( msg );

							return;
						}
					}
					else
					{
						// Any state other than 1, 2 or 3 is reported as MDH_LOOKUP_UNKNOWN_ERROR.
						Message msg = handler.obtainMessage( MSG_LOAD_URL );
						msg.obj = "javascript:" + callback_fail + "(\""
						        + "MDH_LOOKUP_UNKNOWN_ERROR" + "\")";
						handler.sendMessage( msg );
					}
				}
			} );
		}
	}

}

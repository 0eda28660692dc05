/*
 * Reads Mobiledesk settings for the page through IMDHBinder.getMobiledeskInfo, one key per query,
 * after the usual MDHMainProvider status check. getTextSize turns the numeric text size into a
 * word. getVersion still returns the version when the screen is locked, unless force is set.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider;

import android.content.Context;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class MDHMobiledeskProvider
{
	private Context context;
	
	private final String TEXT_SIZE_KEY = "textsize";
	
	private final String VERSION_KEY = "version";
	
	
	public MDHMobiledeskProvider(Context _context)
	{
		context = _context;
		
	}
	
	public void release()
	{
		context = null;
	}
	
	
	
	
	
	/**
	 * Mobiledesk의 Text size를 반환한다<br>
	 * <br>
	 * 
	 * @return Text size<br>
	 * @see MDHMainProvider
	 */
	public String getTextSize()
	{
		String retValue = MDHMainProvider.checkMobiledeskStatus( context );

		if( !retValue.equals( "MDH_SUCCESS" ) )
		{
			return retValue;
		}
		
		String ret = queryInfo( TEXT_SIZE_KEY );
		
		if( "2".equals( ret ) )
		{
			return "large";
		}
		else if( "1".equals( ret ) )
		{
			return "medium";
		}
		else if( "0".equals( ret ) )
		{
			return "small";
		}
		else
		{
			return ret;
		}
	}
	
	/**
	 * Mobiledesk의 version을 반환한다<br>
	 * <br>
	 * 
	 * @return version<br>
	 * @see MDHMainProvider
	 */
	public String getVersion( boolean force )
	{
		if( force )
		{
			String retValue = MDHMainProvider.checkMobiledeskStatus( context );
			
			if( !retValue.equals( "MDH_SUCCESS" ) )
			{
				return retValue;
			}
			
			return queryInfo( VERSION_KEY );
		}
		else
		{
			String retValue = MDHMainProvider.checkMobiledeskStatus( context );
			
			if( retValue.equals( "MDH_SUCCESS" ) )
			{
				return queryInfo( VERSION_KEY );
			}
			else if( retValue.equals( "MDH_SCREEN_IS_LOCKED" ) )
			{
				return queryInfo( VERSION_KEY );
			}
			else if( retValue.equals( "MDH_NO_LOCK_PASSWORD" ) )
			{
				return "MDH_NO_LOCK_PASSWORD";
			}
			else if( retValue.equals( "MDH_SSO_SIGN_OFF" ) )
			{
				return "MDH_SSO_SIGN_OFF";
			}
			else if( retValue.equals( "MDH_MOBILEDESK_IS_NOT_INSTALLED" ) )
			{
				return "N/A";
			}
			else
			{
				
				return "N/A";
			}
		}
	}
	
	/**
	 * Sends a one-element key list with this app's package name and returns the value for key, or
	 * "MDH_UNKNOWN_ERROR" when the map or that entry is null.
	 */
	public String queryInfo( String key )
	{
		ArrayList<String> infoString = new ArrayList<String>();
		infoString.add( key );
		
		HashMap<String, String> resultMap = (HashMap<String, String>) IMDHBinder.getInstance().getMobiledeskInfo( infoString, MDHCommon.getPackageName(context) );
		
		if( resultMap != null )
		{
			String retValue = resultMap.get( key );
			if( retValue != null )
			{
				return retValue;
			}
		}
		
		return "MDH_UNKNOWN_ERROR";
	}
	
}

/*
 * Holds audio state for the page: options from setOptions (background mode, source and the
 * callbackId) are kept in fields that later calls reuse. play, pause and stop forward to an
 * MDHAudioProvider and keep the playing flag in step, while stop and stopRecording report to the
 * page under the callbackId stored by the last setOptions. The lifecycle hooks pause and replay
 * only when background mode is off.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHAudioProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MDHAudioAgent 
{
	public WebView webView = null;
	public Context context = null;
	public MDHAudioProvider provider = null;
	
	public String callbackId = null;
	public boolean playing = false;
	
	/**
	 * This is false by default and only setOptions changes it; only the text true, in any letter
	 * case, makes it true.
	 */
	private boolean backgroundMode = false;
	public String src = null;
	
	public MDHAudioAgent(Context context, WebView webView)
	{
		this.webView = webView;
		this.context = context;
		
		this.provider = new MDHAudioProvider(this.context, this.webView);
		
		this.callbackId = "";
		this.playing = false;
		this.src = "";
		
		backgroundMode = false;
	}
	
	public void release()
	{
		this.webView = null;
		this.context = null;
		
		this.provider.release();
		this.provider = null;
		
		this.playing = false;
		this.src = null;
		
		backgroundMode = false;
	}
	
	/**
	 * Errors map to codes: an empty or undefined options string gives -10001, malformed JSON gives
	 * -10002, and anything else gives -10099, such as a null string failing at optionsList.equals.
	 */
	public void setOptions(String callbackId, String optionsList)
	{
		this.playing = false;
		try
		{
			if("".equals(optionsList) || optionsList.equals("undefined"))
			{
				throw new MDHCommonException(-10001);
			}
			else
			{
				final JSONObject options = (JSONObject)new JSONTokener(optionsList).nextValue();
				
				if(options.has("backgroundMode") == true)
				{
					backgroundMode = Boolean.parseBoolean(options.getString("backgroundMode"));
				}
				if(options.has("source") == true)
				{
					src = options.getString("source");
				}
				
				((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			}
		}
		catch(MDHCommonException e)
		{
			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		}
		catch(JSONException e)
		{
			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002)));
			e.printStackTrace();
		}
		catch(Exception e)
		{
			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
			e.printStackTrace();
		}
		
		// Stored after the reply, even on failure, so that later stop and stopRecording answers go
		// to this callbackId.
		this.callbackId = callbackId;
	}
	
	public void play(String src)
	{
		this.playing = true;
		provider.play(src);
	}
	
	public void stop(String src)
	{
		provider.stop();
		// Strips the first and last characters, so a quoted "onEnd" becomes onEnd before
		// ADD_QUOTATION wraps it again; src needs at least two characters or substring throws.
		String eventListener = src.substring(1, src.length() - 1);

		((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(eventListener)));
		
		this.playing = false;
	}
	
	public void pause(String src)
	{
		provider.pause();
		this.playing = false;
	}
	
	public void startRecording(String url)
	{
		provider.startRecording(url);
	}
	
	public void stopRecording(String eventListener)
	{
		provider.stopRecording();
		// Same unquote-then-requote step as stop; eventListener needs at least two characters.
		String res = eventListener.substring(1, eventListener.length() - 1);

		((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(res)));
	}
	
	public void pauseOnBackground()
	{
		if(backgroundMode == false)
		{
			provider.pause();
		}
	}
	
	public void resumeOnForeground()
	{
		if(backgroundMode == false)
		{
			// Replays the source stored by setOptions whether or not audio was playing before, and
			// sets playing to true through play.
			this.play(src);
		}
	}
}

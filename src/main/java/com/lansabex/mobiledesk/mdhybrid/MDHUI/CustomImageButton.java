/*
 * Draws its own state backgrounds: normal, pressed and disabled drawables are swapped in by hand
 * from onTouchEvent and setEnable. Padding given through setPaddingValue is stored and reapplied
 * after every background swap. On touch-up, if a touch callback was registered with
 * setCustomListener, it builds a javascript: URL that calls fire on the registered script
 * instance. That URL is loaded into the WebView given at construction. setText unescapes three
 * HTML entities before display, and destroy drops the background and all stored drawables.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import android.webkit.WebView;

/**
 * Button whose background swaps between normal, focused and disabled drawables by hand on touch,
 * and which can fire a script event into the given WebView on touch-up.
 */
public class CustomImageButton extends Button 
{
	/**
	 * Target for the touch script, passed as is to MDHCommon.MDHLoadUrl on each touch-up that has
	 * a callback set.
	 */
	private WebView mWebView = null;
	
	/**
	 * Any of these may be null. On ACTION_DOWN, UP and CANCEL the matching background swap is then
	 * skipped, but nPrevState still changes.
	 */
	private Drawable objNormalImg = null;
	private Drawable objFucusdImg = null;
	private Drawable objDisabledImg = null;
	
	private boolean bDisabled = false;
	/**
	 * 0 normal, 1 pressed, 2 disabled. In the disabled path, 2 means the disabled background is
	 * already showing, so touches return without redrawing.
	 */
	private int nPrevState = 0;
	
	/**
	 * Both start empty. While the touch type is empty, touch-up fires no script.
	 */
	private String mCustomCallbackInstance = "";
	private String mCustomCallbackTouch = "";
	
	/**
	 * Setting a background drawable can replace the view's padding with the drawable's own, so
	 * every swap reapplies these four values afterwards.
	 */
	private int m_nLeft = 0;
	private int m_nTop = 0;
	private int m_nRight = 0;
	private int m_nBottom = 0;
	
	public CustomImageButton(Context context , WebView wView)
	{
		super(context);
		mWebView = wView;
	
		// Drops the font's extra top and bottom spacing, leaving only the stored padding around
		// the label.
		setIncludeFontPadding(false);
	}
	
	public void setNormalDrawable(Drawable obj)
	{
		objNormalImg = obj;
				
		// setBackground exists from API 16 (JELLY_BEAN); older releases use the deprecated
		// setBackgroundDrawable. Every background change in this class repeats this split.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			CustomImageButton.this.setBackground_SDK16(objNormalImg);
		}
		else
		{
			CustomImageButton.this.setBackgroundDrawable(objNormalImg);
		}

		CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
	}
	
	public void setFocusedDrawable(Drawable obj)
	{
		objFucusdImg = obj;
	}
	
	public void setDisabledDrawable(Drawable obj)
	{
		objDisabledImg = obj;
	}
	
	/**
	 * Acts only when both the normal and disabled drawables are set. Otherwise it returns before
	 * super.setEnabled, so the enabled flag stays as it was.
	 */
	public void setEnable(boolean bEnable)
	{	
		if(objNormalImg == null || objDisabledImg == null)
			return;
		
		if(bEnable)
		{
			bDisabled = false;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				CustomImageButton.this.setBackground_SDK16(objNormalImg);
			}
			else
			{
				CustomImageButton.this.setBackgroundDrawable(objNormalImg);
			}
			
			nPrevState = 0;
			CustomImageButton.this.refreshDrawableState();
			setClickable(true);
			
			CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
		}
		else
		{
			bDisabled = true;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				CustomImageButton.this.setBackground_SDK16(objDisabledImg);
			}
			else
			{
				CustomImageButton.this.setBackgroundDrawable(objDisabledImg);
			}
			
			// Records the disabled background as shown, so onTouchEvent will not redraw it on
			// later touches.
			nPrevState = 2;
			CustomImageButton.this.refreshDrawableState();
			setClickable(false);
			
			CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
		}
		
		super.setEnabled(bEnable);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While disabled, every touch is swallowed, and the disabled background is redrawn only
		// when nPrevState says it is not already up.
		if(bDisabled)
		{
			if(nPrevState == 2 || objDisabledImg == null)
				return true;
			
			if(objDisabledImg != null)
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
				{
					CustomImageButton.this.setBackground_SDK16(objDisabledImg);
				}
				else
				{
					CustomImageButton.this.setBackgroundDrawable(objDisabledImg);
				}
				
				CustomImageButton.this.refreshDrawableState();
				
				CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
			}
				
			nPrevState = 2;
		}
		else
		{
			// super.onTouchEvent is never called, so the stock press and click handling does not
			// run for touches. ACTION_MOVE and other actions change nothing.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(objFucusdImg != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
					{
						CustomImageButton.this.setBackground_SDK16(objFucusdImg);
					}
					else
					{
						CustomImageButton.this.setBackgroundDrawable(objFucusdImg);
					}
					
					CustomImageButton.this.refreshDrawableState();
					
					CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
				}
					
				nPrevState = 1;
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if(objNormalImg != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
					{
						CustomImageButton.this.setBackground_SDK16(objNormalImg);
					}
					else
					{
						CustomImageButton.this.setBackgroundDrawable(objNormalImg);
					}
					
					CustomImageButton.this.refreshDrawableState();
					
					CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
				}
				
				nPrevState = 0;
			}
			
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// Example: instance "btn" and type "touch.button" give javascript:btn.fire({ type:
				// "touch.button" }). The script is loaded before the normal background is
				// restored.
				if(!"".equals(mCustomCallbackTouch))
				{
					String jScript = "javascript:" + mCustomCallbackInstance + ".fire({ type: \"" + mCustomCallbackTouch + "\" })";
					MDHCommon.MDHLoadUrl(mWebView,  jScript);
				}
				
				if(objNormalImg != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
					{
						CustomImageButton.this.setBackground_SDK16(objNormalImg);
					}
					else
					{
						CustomImageButton.this.setBackgroundDrawable(objNormalImg);
					}
					
					CustomImageButton.this.refreshDrawableState();
					
					CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
				}
				
				nPrevState = 0;
			}
		}

		return true;
	}	

	/**
	 * Always stores the instance name. The touch type changes only when custType begins with
	 * "touch.button": it is set for a switch of "on" in any case and cleared for anything else.
	 * The result is always true.
	 */
	public boolean setCustomListener(String custInstance, String custType, String custSwitch)
	{
		boolean bRet = true;
		
		mCustomCallbackInstance = custInstance;
		
		if(custType.startsWith("touch.button"))
		{
			if("on".equalsIgnoreCase(custSwitch))
				mCustomCallbackTouch = custType;
			else
				mCustomCallbackTouch = "";
		}
		
		return bRet;
	}
	
	/**
	 * Keeps the padding for reuse after background swaps and applies it at once.
	 */
	public void setPaddingValue(int l, int t, int r, int b)
	{	
		m_nLeft = l;
		m_nTop = t;
		m_nRight = r;
		m_nBottom = b;

		CustomImageButton.this.setPadding(m_nLeft, m_nTop, m_nRight, m_nBottom);
		
	}
	
	public void destroy()
	{	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			CustomImageButton.this.setBackground_SDK16(null);
		}
		else
		{
			CustomImageButton.this.setBackgroundDrawable(null);
		}
		
		objNormalImg = null;
		objFucusdImg = null;
		objDisabledImg = null;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackground_SDK16(Drawable objImg)
	{	
		CustomImageButton.this.setBackground(objImg);		
	}
	
	/**
	 * Turns the three escapes back into characters. "&amp;" is replaced last, so "&amp;lt;"
	 * becomes "&lt;" rather than "<".
	 */
	@Override
	public void setText (CharSequence text, TextView.BufferType type)
	{
		String temp = text.toString();
		if(temp.contains("&lt;"))
		{
			temp = temp.replace("&lt;", "<");
		}
				
		if(temp.contains("&gt;"))
		{
			temp = temp.replace("&gt;", ">");
		}
		
		if(temp.contains("&amp;"))
		{
			temp = temp.replace("&amp;", "&");
		}
				
		CustomImageButton.super.setText(temp, type);
	}
	
}

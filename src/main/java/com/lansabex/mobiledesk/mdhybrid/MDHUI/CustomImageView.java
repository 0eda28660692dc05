/*
 * Swaps its background among normal, pressed and disabled drawables from its own touch handling
 * and from setEnable. nPrevState records the last state entered. When enabled, every touch is also
 * passed to super.onTouchEvent after the swap; no padding is kept and no script is fired. destroy
 * clears the background and the stored drawables.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that tracks normal, pressed and disabled states from its own touch handling.
 */
public class CustomImageView extends ImageView 
{
	/**
	 * Any may be null. Touch-down or touch-up then leaves the background as it is while nPrevState
	 * still changes.
	 */
	private Drawable objNormalImg = null;
	private Drawable objFucusdImg = null;
	private Drawable objDisabledImg = null;
	
	/**
	 * Set by setEnable; while true, onTouchEvent shows the disabled drawable and swallows touches.
	 */
	private boolean bDisabled = false;
	/**
	 * 0 normal, 1 pressed, 2 disabled. A value of 2 lets onTouchEvent skip redrawing a disabled
	 * background that is already shown.
	 */
	private int nPrevState = 0;
	
	public CustomImageView(Context context)
	{
		super(context);
	}
	
	public void setNormalDrawable(Drawable obj)
	{
		objNormalImg = obj;
				
		// setBackground needs API 16; older releases use setBackgroundDrawable, and each
		// background change repeats this split.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			CustomImageView.this.setBackground_SDK16(objNormalImg);
		}
		else
		{
			CustomImageView.this.setBackgroundDrawable(objNormalImg);
		}
	}
	
	public void setFocusedDrawable(Drawable obj)
	{
		objFucusdImg = obj;
	}
	
	public void setDisabledDrawable(Drawable obj)
	{
		objDisabledImg = obj;
	}
	
	public void setEnable(boolean bEnable)
	{	
		// Needs both the normal and the disabled drawable; without them neither clickability nor
		// bDisabled changes.
		if(objNormalImg == null || objDisabledImg == null)
			return;
			
		// setEnabled is not called, so the view's own enabled flag is left as it was; only
		// bDisabled and clickability follow bEnable.
		setClickable(bEnable);
		bDisabled = !bEnable;
		
		if(bEnable)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				CustomImageView.this.setBackground_SDK16(objNormalImg);
			}
			else
			{
				CustomImageView.this.setBackgroundDrawable(objNormalImg);
			}
			
			nPrevState = 0;
			CustomImageView.this.refreshDrawableState();		
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			{
				CustomImageView.this.setBackground_SDK16(objDisabledImg);
			}
			else
			{
				CustomImageView.this.setBackgroundDrawable(objDisabledImg);
			}
			
			nPrevState = 2;
			CustomImageView.this.refreshDrawableState();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(bDisabled)
		{
			// Redraws the disabled background only if it is not already showing.
			if(nPrevState == 2 || objDisabledImg == null)
				return true;
			
			if(objDisabledImg != null)
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
				{
					CustomImageView.this.setBackground_SDK16(objDisabledImg);
				}
				else
				{
					CustomImageView.this.setBackgroundDrawable(objDisabledImg);
				}
				
				CustomImageView.this.refreshDrawableState();
			}
				
			nPrevState = 2;
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(objFucusdImg != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
					{
						CustomImageView.this.setBackground_SDK16(objFucusdImg);
					}
					else
					{
						CustomImageView.this.setBackgroundDrawable(objFucusdImg);
					}
					
					CustomImageView.this.refreshDrawableState();
				}
					
				nPrevState = 1;
			}
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
			{
				if(objNormalImg != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
					{
						CustomImageView.this.setBackground_SDK16(objNormalImg);
					}
					else
					{
						CustomImageView.this.setBackgroundDrawable(objNormalImg);
					}
					
					CustomImageView.this.refreshDrawableState();
					
				}
				
				nPrevState = 0;
			}
			super.onTouchEvent(event);
		}

		// Always consumes the event; only an enabled view passes it on, so its click listener runs.
		return true;
	}
	
	public void destroy()
	{
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			CustomImageView.this.setBackground_SDK16(null);
		}
		else
		{
			CustomImageView.this.setBackgroundDrawable(null);
		}
		
		objNormalImg = null;
		objFucusdImg = null;
		objDisabledImg = null;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackground_SDK16(Drawable objImg)
	{	
		CustomImageView.this.setBackground(objImg);		
	}
}

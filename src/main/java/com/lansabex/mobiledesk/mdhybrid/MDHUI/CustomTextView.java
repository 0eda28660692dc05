/*
 * TextView without font padding that decodes the &lt;, &gt; and &amp; escapes in any text before
 * showing it; destroy drops the background using the call suited to the API level.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

public class CustomTextView extends TextView 
{	
	public CustomTextView(Context context)
	{
		super(context);
		
		CustomTextView.this.setIncludeFontPadding(false);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackground_SDK16()
	{
		CustomTextView.this.setBackground(null);
	}
	
	public void destroy()
	{
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
		{
			CustomTextView.this.setBackground_SDK16();
		}
		else
		{
			CustomTextView.this.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Replacements run in the order lt, gt, amp, so "&amp;gt;" becomes "&gt;" and is not decoded a
	 * second time.
	 */
	@Override
	public void setText (CharSequence text, BufferType type)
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
				
		CustomTextView.super.setText(temp, type);
	}
}

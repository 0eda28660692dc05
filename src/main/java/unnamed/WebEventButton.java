/*
 * A button that swaps its background among normal, pressed and disabled drawables. When a touch is
 * released, it runs a JavaScript call in the WebView it was built with to fire an event on a named
 * target. bindTouchEvent chooses the target and the event. setPaddings stores the padding that is
 * reapplied after every background change.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;

public class WebEventButton extends Button {

	public WebView webView = null;
	
	private Drawable normalDrawable = null; 
	private Drawable pressedDrawable = null; 
	private Drawable disabledDrawable = null; 
	
	private boolean disabled = false;
	private int state = 0; // 0 - none, 1 - pressed, 2 - disabled
	private String targetName = "";
	private String eventType = "";
	
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	
	public WebEventButton(Context context, WebView webView) {
		super(context);
		
		this.webView = webView;
		setIncludeFontPadding(false);
	}

	public void setNormalDrawable(Drawable drawable) {
		normalDrawable = drawable;
		
		setBackgroundDrawable(normalDrawable);
		// Padding is reapplied after each background swap because setting a background drawable
		// can replace the view's padding with the drawable's own.
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	public void setPressedDrawable(Drawable drawable) {
		pressedDrawable = drawable;
	}
	
	public void setDisabledDrawable(Drawable drawable) {
		disabledDrawable = drawable;
	}
	
	/**
	 * Does nothing, not even setEnabled, unless the normal and disabled drawables are both set.
	 */
	public void setEnabledState(boolean flag) {
		if (normalDrawable == null || disabledDrawable == null) {
			return;
		}
		
		if (flag == true) {
			disabled = false;
			setBackgroundDrawable(normalDrawable);
			state = 0;
			refreshDrawableState();
			setClickable(true);
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		} else {
			disabled = true;
			setBackgroundDrawable(disabledDrawable);
			state = 2;
			refreshDrawableState();
			setClickable(false);
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		super.setEnabled(flag);
	}
	
	/**
	 * Never passes events on to Button, so its own click handling is not triggered from here;
	 * every event is consumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (disabled == true) {
			if (state == 2 || disabledDrawable == null) {
				return true;
			}
			if (disabledDrawable != null) {
				setBackgroundDrawable(disabledDrawable);
				refreshDrawableState();
				setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			state = 2;			
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (pressedDrawable != null) {
					setBackgroundDrawable(pressedDrawable);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				state = 1;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (normalDrawable != null) {
					setBackgroundDrawable(normalDrawable);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				state = 0;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (eventType != "") {
					// Example: after bindTouchEvent("btn1", "touch.button.click", "on"), a release
					// loads javascript:btn1.fire({ type: "touch.button.click" }). webView must be
					// non-null once an event is bound.
					webView.loadUrl("javascript:" + targetName + ".fire({ type: \"" + eventType + "\" })");
				}
				if (normalDrawable != null) {
					setBackgroundDrawable(normalDrawable);
					refreshDrawableState();
					setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				}
				state = 0;
			}
			return true;
		}
	}
	
	/**
	 * targetName is always stored, but eventType changes only for names starting with
	 * "touch.button". A flag of "on" in any case binds the event and any other flag clears it.
	 * Other names leave the earlier event in place, and the method always returns true.
	 */
	public boolean bindTouchEvent(String targetName, String eventType, String flag) {
		
		this.targetName = targetName;
		if (eventType.startsWith("touch.button") == true) {
			if (flag.equalsIgnoreCase("on") == true) {
				this.eventType = eventType;
			} else {
				this.eventType = "";
			}
		}
		return true;
	}
	
	public void setPaddings(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Clears the drawables but leaves the padding, the disabled state and the bound event.
	 */
	public void reset() {
		setBackgroundDrawable(null);
		
		normalDrawable = null; 
		pressedDrawable = null; 
		disabledDrawable = null; 
	}
}

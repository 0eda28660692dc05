/*
 * An image view that swaps its background among normal, pressed and disabled drawables as it is
 * touched, enabled or disabled. The drawables come through setters, and the normal one is shown as
 * soon as it is set. setEnabledState does nothing until both the normal and the disabled drawables
 * are set.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public class StateImageView extends ImageView {

	private Drawable normalDrawable = null; 
	private Drawable pressedDrawable = null; 
	private Drawable disabledDrawable = null; 
	
	private boolean disabled = false;
	private int state = 0; // 0 - none, 1 - pressed, 2 - disabled
	
	public StateImageView(Context context) {
		super(context);
		
	}

	public void setNormalDrawable(Drawable drawable) {
		normalDrawable = drawable;
		
		setBackgroundDrawable(normalDrawable);
	}
	
	public void setPressedDrawable(Drawable drawable) {
		pressedDrawable = drawable;
	}
	
	public void setDisabledDrawable(Drawable drawable) {
		disabledDrawable = drawable;
	}
	
	public void setEnabledState(boolean flag) {
	
		if (normalDrawable == null || disabledDrawable == null) {
			return;
		}
		
		setClickable(flag);
		disabled = !flag;
		
		if (flag == true) {
			setBackgroundDrawable(normalDrawable);
			state = 0;
			refreshDrawableState();
		} else {
			setBackgroundDrawable(disabledDrawable);
			state = 2;			
			refreshDrawableState();
		}
	}
	
	/**
	 * While disabled, every event is consumed: the disabled drawable is applied once, and state 2
	 * stops it being applied again. While enabled, down shows the pressed drawable and up or
	 * cancel restores the normal one. The event still reaches ImageView, so click handling runs.
	 * Returning true keeps the view receiving the rest of the gesture.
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
			}
			state = 2;			
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (pressedDrawable != null) {
					setBackgroundDrawable(pressedDrawable);
					refreshDrawableState();
				}
				state = 1;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (normalDrawable != null) {
					setBackgroundDrawable(normalDrawable);
					refreshDrawableState();
				}
				state = 0;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (normalDrawable != null) {
					setBackgroundDrawable(normalDrawable);
					refreshDrawableState();
				}
				state = 0;
			}
			super.onTouchEvent(event);
			return true;
		}
	
	}
	
	/**
	 * Clears the drawables but leaves the disabled flag and state as they are.
	 */
	public void reset() {
		setBackgroundDrawable(null);
		
		normalDrawable = null; 
		pressedDrawable = null; 
		disabledDrawable = null; 
	}
}

/*
 * A text view with font padding turned off, whose reset clears its background.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

public class LabelView extends TextView {

	public LabelView(Context context) {
		super(context);
		setIncludeFontPadding(false);
	}

	public void reset() {
		setBackgroundDrawable(null);
	}
}

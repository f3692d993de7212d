/*
 * Base for pattern strips: subclasses assign mLlPattern, and setPatternColor multiplies its
 * background by a colour.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class PatternView extends BaseView {

	/**
	 * Null until a subclass constructor assigns it, and setPatternColor dereferences it.
	 */
	protected LinearLayout mLlPattern;

	public PatternView(Activity activity) {
		super(activity);
	}

	public void setPatternColor(int color) {
		Drawable dr = mLlPattern.getBackground();
		dr.setColorFilter(color, Mode.MULTIPLY);
		mLlPattern.setBackgroundDrawable(dr);

	}

}

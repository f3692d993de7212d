/*
 * Points the inherited pattern layout at the right holder in the activity, so PatternView's
 * tinting applies to it.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.widget.LinearLayout;

import ir.ellarix.ghasedakfree.R;

public class PatternRightView extends PatternView {

	public PatternRightView(Activity activity) {
		super(activity);
		initView();
	}

	private void initView() {
		mLlPattern= (LinearLayout) activity.findViewById(R.id.view_pattern_right_ll_holder);
	
	}

}

/*
 * Points the inherited pattern layout at the left holder in the activity, so PatternView's tinting
 * applies to it.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.widget.LinearLayout;

import ir.ellarix.ghasedakfree.R;

public class PatternLeftView extends PatternView {

	public PatternLeftView(Activity activity) {
		super(activity);
		initView();
	}

	private void initView() {
		mLlPattern= (LinearLayout) activity.findViewById(R.id.view_pattern_left_ll_holder);
	
	}

}

/*
 * Base for helpers tied to an activity, holding its resources and a SizeUtil for subclasses. The
 * activity must be a BaseMessageListFragmentActivity.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.content.res.Resources;

import ir.ellarix.ghasedak.activity.BaseMessageListFragmentActivity;
import ir.ellarix.ghasedak.util.SizeUtil;

/**
 * base class for views bound to an activity
 * 
 */
public class BaseView
{

	protected Resources res;

	protected Activity activity;

	protected SizeUtil sizeUtil;

	protected BaseMessageListFragmentActivity messageListFragmentActivity;

	public BaseView(Activity activity)
	{
		this.activity = activity;
		this.res = activity.getResources();
		this.sizeUtil = new SizeUtil(activity);
		// The cast throws ClassCastException for any other kind of activity.
		messageListFragmentActivity = (BaseMessageListFragmentActivity) activity;

	}

}

/*
 * A base LinearLayout that gives subclasses a ready context, inflater, resources, SizeUtil, a
 * CustomToast and the hosting activity.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ir.ellarix.ghasedak.activity.BaseMessageListFragmentActivity;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.SizeUtil;

public class BaseLayout extends LinearLayout
{
	protected Context mContext;
	protected LayoutInflater inflater;
	protected Resources res;
	protected SizeUtil sizeUtil;
	protected BaseMessageListFragmentActivity messageListFragmentActivity;
	protected CustomToast toast;
	
	public BaseLayout(Context context)
	{
		super(context);
		mContext=context;
		toast = new CustomToast(mContext);
		res = mContext.getResources();
		sizeUtil= new SizeUtil(mContext);
		inflater = LayoutInflater.from(mContext);
		// The context must be a BaseMessageListFragmentActivity; any other context makes this cast
		// throw ClassCastException.
		messageListFragmentActivity = (BaseMessageListFragmentActivity)mContext;
	}

}

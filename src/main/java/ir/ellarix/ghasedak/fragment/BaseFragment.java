/*
 * Common base for the app's fragments. onCreate caches the host activity as context, its
 * resources, a size helper, a toast helper and the host cast to BaseFragmentActivity, all for
 * subclasses. onStart and onStop report the current screen name to analytics.
 */
package ir.ellarix.ghasedak.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import ir.ellarix.ghasedak.activity.BaseFragmentActivity;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.SizeUtil;

public class BaseFragment extends Fragment {

	protected Context					mContext;

	protected Resources					res;

	protected SizeUtil					sizeUtil;

	/**
	 * Root of the inflated layout; subclasses assign it in onCreateView, and it stays null until
	 * then.
	 */
	protected ViewGroup					view						= null;

	protected CustomToast				toast;

	protected BaseFragmentActivity	messageListFragmentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = getActivity();
		sizeUtil = new SizeUtil(mContext);
		res = getResources();
		toast = new CustomToast(mContext);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		messageListFragmentActivity = (BaseFragmentActivity) mContext;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtil.sendPageName(mContext, getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		// A null page name is sent once the fragment stops, pairing with the class name sent in
		// onStart.
		AnalyticsUtil.sendPageName(mContext, null);
	}

}

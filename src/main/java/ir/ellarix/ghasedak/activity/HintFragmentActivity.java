/*
 * Shows eight hint pages, using the tablet or phone variant, in a pager driven by a circle tab
 * strip, with the orientation locked by device type. Reaching page 7 starts a 900 ms timer, after
 * which the help is marked as seen and the matching main activity replaces this one.
 */
package ir.ellarix.ghasedak.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import ir.ellarix.ghasedak.adapter.HintPagerAdapter;
import ir.ellarix.ghasedak.fragment.BaseFragment;
import ir.ellarix.ghasedak.fragment.BaseHintFragment;
import ir.ellarix.ghasedak.fragment.HintFragment;
import ir.ellarix.ghasedak.fragment.HintFragmentTablet;
import ir.ellarix.ghasedak.ui.view.CirclePagerSlidingTabStrip;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;
import java.util.List;

public class HintFragmentActivity extends BaseFragmentActivity {
	private HintPagerAdapter pagerAdapter;
	private List<BaseFragment> listFragments = new ArrayList<BaseFragment>();
	private CirclePagerSlidingTabStrip tabStrip;
	private boolean isTablet = false;
	protected JazzyViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_hint);
		isTablet = CompatibilityUtil.isTablet(mContext);
		if (isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// populateFragments must fill listFragments before the adapter is built around it.
		initViews();
		populateFragments();

		pagerAdapter = new HintPagerAdapter(getSupportFragmentManager(), listFragments, viewPager);
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {}

			// onPageScrolled fires many times while page 7 is showing. startCountDownToClose uses
			// nextPageRequested to start only one timer.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 7) {
					startCountDownToClose();
				}
			}
		});
	}

	/**
	 * Stays true while a close timer is pending, and is reset when the timer finishes.
	 */
	boolean nextPageRequested = false;

	private void populateFragments() {
		// Eight pages, numbered 0 to 7, which is why the listener checks for position 7.
		for (int i = 0; i < 8; i++) {
			BaseHintFragment fragment;
			if (isTablet)
				fragment = new HintFragmentTablet();
			else
				fragment = new HintFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", i);
			fragment.setArguments(bundle);
			listFragments.add(fragment);
		}
	}

	private void initViews() {
		tabStrip = (CirclePagerSlidingTabStrip) findViewById(R.id.fragment_activity_hint_slidingTabStrip);
		viewPager = (JazzyViewPager) findViewById(R.id.fragment_activity_hint_view_pager);
	}

	private void startCountDownToClose() {
		if (!nextPageRequested) {
			nextPageRequested = true;
			new CountDownTimer(900, 900) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Skips the launch if the activity is already finishing, for example after the
					// user left during the 900 ms wait.
					if (!isFinishing())
						startMainActivity();
					nextPageRequested = false;
				}
			}.start();
		}
	}

	protected void startMainActivity() {
		// Marks the help as seen before launching the tablet or phone list activity, then finishes
		// so Back does not return here.
		new HintPreference(mContext).setHelpShowState(false);
		Intent intent;
		if (isTablet)
			intent = new Intent(mContext, MessageListFragmentActivityTablet.class);
		else
			intent = new Intent(mContext, MessageListFragmentActivity.class);

		startActivity(intent);
		finish();
	}
}

/*
 * Base for one page of a paged hint walkthrough. The page index comes from the "position" argument
 * read in onCreate. onCreateView inflates the hint layout, colours the background and asks the
 * subclass for the page image and placement. It then sets the page text, adding icon rows on pages
 * 4 and 5 and a centred, clickable welcome text on page 7. Subclasses must override
 * getCurrentPageImageDrawable and setHintPosition, or the page throws. Tapping the welcome page
 * sets the help-show flag to false, opens the phone or tablet message list and finishes the
 * hosting activity.
 */
package ir.ellarix.ghasedak.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.ellarix.ghasedak.activity.MessageListFragmentActivity;
import ir.ellarix.ghasedak.activity.MessageListFragmentActivityTablet;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.preference.HintPreference;
import ir.ellarix.ghasedakfree.R;

public class BaseHintFragment extends BaseFragment implements View.OnClickListener {

	protected int				position;

	protected ImageView			mImgHint;

	protected TextView			mTvText;

	protected RelativeLayout	mRlHolder;
	protected LinearLayout		mLlTextHolder;
	protected ScrollView		mScrollHolder;

	/**
	 * Background colours, picked by page index through findColor.
	 */
	protected String[]			colorArray		= { "#F68129", "#0E95D3", "#9F519F", "#D94342", "#5CB656" };

	/**
	 * Text resource per page, indexed directly by position, so only positions 0 to 7 are valid.
	 * Pages 4 and 5 map to hint_empty and get their content from the extra icon rows instead.
	 */
	protected Integer[]			listHintStrResIds	= { R.string.hint_0, R.string.hint_1, R.string.hint_2,
			R.string.hint_3, R.string.hint_empty, R.string.hint_empty, R.string.hint_6, R.string.hint_7

														};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; a missing "position" key yields 0.
		position = getArguments().getInt("position");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_hint, null);
		// initViews must come first, since every following step uses the fields it binds.
		initViews();

		mRlHolder.setBackgroundColor(findColor(position));
		mImgHint.setImageDrawable(getCurrentPageImageDrawable());

		setHintPosition();

		// A position above 7 throws ArrayIndexOutOfBoundsException here.
		mTvText.setText(res.getString(listHintStrResIds[position]));
		if (position == 4) {
			populateFloatingMenuHint1();
		} else if (position == 5) {
			populateFloatingMenuHint2();
		} else if (position == 7) {
			pupulateWelcomeFragment();
		}

		return view;
	}

	/**
	 * get particular drawable for each page
	 */
	protected Drawable getCurrentPageImageDrawable() {
		// This default only throws; HintFragment and HintFragmentTablet override it.
		throw new RuntimeException("not implemented");
	}

	protected void setHintPosition() {
		throw new RuntimeException("not implemented");
	}

	/**
	 * find particular {@link Color} for each page
	 */
	protected int findColor(int pos) {

		// The modulo cycles the five colours, so position 7 gives 7 % 5 = 2, the same colour as
		// page 2.
		return Color.parseColor(colorArray[(pos) % colorArray.length]);
	}

	/**
	 * {@link TextView}s exceptional for position 4
	 */
	protected void populateFloatingMenuHint1() {

		TextView tvTv1 = getHintText(R.drawable.ic_floating_menu_1, R.string.hint_4_1);
		mLlTextHolder.addView(tvTv1);
		TextView tvTv2 = getHintText(R.drawable.ic_floating_menu_2, R.string.hint_4_2);
		mLlTextHolder.addView(tvTv2);
		TextView tvTv3 = getHintText(R.drawable.ic_floating_menu_3, R.string.hint_4_3);
		mLlTextHolder.addView(tvTv3);
	}

	/**
	 * {@link TextView}s exceptional for position 5
	 */
	protected void populateFloatingMenuHint2() {
		TextView tvTv1 = getHintText(R.drawable.ic_floating_menu_4, R.string.hint_5_1);
		mLlTextHolder.addView(tvTv1);
		TextView tvTv2 = getHintText(R.drawable.ic_floating_menu_5, R.string.hint_5_2);
		mLlTextHolder.addView(tvTv2);
	}

	/**
	 * get {@link TextView} exceptional for positions 4 and 5
	 */
	protected TextView getHintText(int iconResId, int textResId) {
		TextView tvText = new TextView(mContext);
		tvText.setTextAppearance(mContext, R.style.text_white_black_shadow);
		tvText.setTypeface(Font.getCategoryFont(mContext));
		tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvText.setText(textResId);
		// The icon is drawn at the text's right end, at its own intrinsic size.
		tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
		return tvText;
	}

	/**
	 * {@link TextView} exceptional for the 8th page
	 */
	protected void pupulateWelcomeFragment() {
		mTvText.setGravity(Gravity.CENTER);
		mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		mTvText.setText(R.string.hint_7);
		// Both the holder and the text take the tap, so touching anywhere on the page finishes the
		// walkthrough.
		mRlHolder.setOnClickListener(this);
		mTvText.setOnClickListener(this);
	}

	protected void initViews() {
		mImgHint = (ImageView) view.findViewById(R.id.fragment_hint_img_pic);
		mTvText = (TextView) view.findViewById(R.id.fragment_hint_tv_text);
		mRlHolder = (RelativeLayout) view.findViewById(R.id.fragment_hint_rl_holder);
		mLlTextHolder = (LinearLayout) view.findViewById(R.id.fragment_hint_ll_text_holder);
		mScrollHolder = (ScrollView) view.findViewById(R.id.fragment_hint_scroll_holder);
		mTvText.setTypeface(Font.getCategoryFont(mContext));
	}

	@Override
	public void onClick(View v) {
		// The flag is written before navigating away, so it is stored even though the activity
		// finishes right after.
		new HintPreference(mContext).setHelpShowState(false);

		Intent intent;
		if (CompatibilityUtil.isTablet(mContext)) {
			intent = new Intent(mContext, MessageListFragmentActivityTablet.class);
		} else {
			intent = new Intent(mContext, MessageListFragmentActivity.class);
		}
		// The host activity is finished right after this start, so back from the message list does
		// not return to the hints.
		startActivity(intent);
		((Activity) mContext).finish();
	}

}

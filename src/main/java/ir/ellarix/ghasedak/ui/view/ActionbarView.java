/*
 * Wraps action bar views that already exist in the activity's layout and builds the sliding Menu
 * with the given touch mode. The two hexagon buttons open the left or right menu and log a
 * navigation analytics event. Colours come from the current theme, and an optional badge shows the
 * unread feedback count.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.ellarix.feedback.Feedback;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.ui.layout.RightMenuLayout;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.Menu;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedakfree.R;

/**
 * actionBar main layout
 * 
 * 
 */
public class ActionbarView extends BaseView implements View.OnClickListener
{

	private TextView mTvTitle;
	private ImageView mImgOpenRightMenu;
	private ImageView mImgOpenLeftMenu;
	private ImageView mImgBar;
	private ImageView mImgBarShadow;
	private TextView mTvSubtitle;
	private TextView mTvUnreadCount;

	private Menu menu;

	public ActionbarView(Activity activity)
	{
		super(activity);
		// Without an explicit touch mode the menu can be swiped open from anywhere on the screen.
		constructor(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public ActionbarView(Activity activity, int touchMode)
	{
		super(activity);
		constructor(touchMode);
	}

	public void constructor(int touchMode)
	{
		// The menu is created before the views are looked up. getMenu and getRightMenu delegate to
		// it.
		this.menu = new Menu(activity, touchMode);

		initViews();
		// initViews must run before this, because setFilterColor reads the bar and button
		// backgrounds.
		setFilterColor(Theme.getHeadColor(activity));
		mImgOpenRightMenu.setOnClickListener(this);
		mImgOpenLeftMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.view_actionbar_img_open_left_slide_bar:
			menu.showLeftMenu();
			// GA
			AnalyticsUtil.sendEvent(activity, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "ActionBar");
			break;
		case R.id.view_actionbar_img_open_right_slide_bar:
			menu.showRightMenu();
			// The badge may be missing from the layout. Opening the right menu hides it because
			// the feedback is now being viewed.
			if (mTvUnreadCount != null)
				mTvUnreadCount.setVisibility(View.GONE);
			// GA
			AnalyticsUtil.sendEvent(activity, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.RIGHT_DRAWER, "ActionBar");
			break;
		}
	}

	/**
	 * change color of actionBar
	 * 
	 * @param color
	 *           new color
	 */
	public void setFilterColor(int color)
	{
		Drawable dr = mImgBar.getBackground();
		dr.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		mImgBar.setBackgroundDrawable(dr);

		// Theme 2 also tints both menu buttons' backgrounds. Other themes tint only the bar.
		if (Setting.getCurrentThemeId(activity) == 2)
		{
			dr = mImgOpenRightMenu.getBackground();
			dr.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			mImgOpenRightMenu.setBackgroundDrawable(dr);

			dr = mImgOpenLeftMenu.getBackground();
			dr.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			mImgOpenLeftMenu.setBackgroundDrawable(dr);
		}
	}

	/**
	 * change title showin in actionBar
	 * 
	 * @param title
	 *           new title
	 */
	public void setTitle(String title)
	{
		mTvTitle.setText(title);
	}

	/**
	 * change subtitle showin in actionBar
	 * 
	 * @param textResId
	 *           new subtitle id
	 */
	public void setSubtitle(int textResId)
	{
		// Unlike the String version, this always shows the subtitle.
		mTvSubtitle.setVisibility(View.VISIBLE);
		mTvSubtitle.setText(textResId);
	}

	/**
	 * change subtitle showin in actionBar
	 * 
	 * @param text
	 *           new subtitle
	 */
	public void setSubtitle(String text)
	{
		// A null or empty text hides the subtitle instead of showing a blank line.
		if (text == null || text.length() == 0)
		{
			mTvSubtitle.setVisibility(View.GONE);
		}
		else
		{
			mTvSubtitle.setText(text);
			mTvSubtitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * change title showin in actionBar
	 * 
	 * @param textResId
	 *           new title id
	 */
	public void setTitle(int textResId)
	{
		mTvTitle.setText(textResId);
	}

	/**
	 * change visibility of hexa button
	 * 
	 * @param visiblity
	 */
	public void setHexaIconVisiblity(int visiblity)
	{
		// Both menu buttons share one visibility value, for example View.GONE hides both.
		mImgOpenLeftMenu.setVisibility(visiblity);
		mImgOpenRightMenu.setVisibility(visiblity);
	}

	private void initViews()
	{
		mTvTitle = (TextView) activity.findViewById(R.id.view_actionbar_tv_title);
		mTvSubtitle = (TextView) activity.findViewById(R.id.view_actionbar_tv_subtitle);

		mImgOpenLeftMenu = (ImageView) activity.findViewById(R.id.view_actionbar_img_open_left_slide_bar);
		mTvUnreadCount = (TextView) activity.findViewById(R.id.view_actionbar_tv_unread_feedback_count);
		mImgOpenRightMenu = (ImageView) activity.findViewById(R.id.view_actionbar_img_open_right_slide_bar);
		mImgBar = (ImageView) activity.findViewById(R.id.view_actionbar_img_bar);
		mImgBarShadow = (ImageView) activity.findViewById(R.id.view_actionbar_img_bar_shadow);

		mTvTitle.setTypeface(Font.getCategoryFont(activity));
		mTvSubtitle.setTypeface(Font.getCategoryFont(activity));
		// The badge is skipped when the layout has no such view. A count of 0 hides it, and a
		// count of 3 shows "3".
		if (mTvUnreadCount != null)
		{
			mTvUnreadCount.setTypeface(Font.getCategoryFont(activity));
			int unreadFeedbackCount = Feedback.getUnreadFeedbackCount(activity);
			mTvUnreadCount.setText(String.valueOf(unreadFeedbackCount));
			if (unreadFeedbackCount < 1)
				mTvUnreadCount.setVisibility(View.GONE);
			else
				mTvUnreadCount.setVisibility(View.VISIBLE);
		}
	}

	public SlidingMenu getMenu()
	{
		return menu.getSlideMenu();
	}

	public RightMenuLayout getRightMenu()
	{
		return menu.getRightMenuLayout();
	}

}

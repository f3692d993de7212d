/*
 * Tablet message-list screen that opens on the full message list and slides a left or right menu
 * in and out of one shared holder layout. toggleMenu and showMenu keep at most one menu in the
 * holder: an open menu is animated out first, and only when that animation ends is the holder
 * cleared and the other menu shown. Tapping the button of the menu that is already open just
 * closes it. Showing or closing the right menu clears the unread-feedback count and hides its
 * badge, and a launch with shared text or from a push opens the right menu straight away.
 */
package ir.ellarix.ghasedak.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ellarix.feedback.Feedback;
import ir.ellarix.ghasedak.fragment.MessageListFragment;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.ui.layout.LeftMenuLayout;
import ir.ellarix.ghasedak.ui.layout.RightMenuLayout;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class MessageListFragmentActivityTablet extends BaseMessageListFragmentActivity implements View.OnClickListener {
	private ImageView mImgLeftMenu, mImgRightMenu;
	private TextView mTvTitle, mTvUnreadCount;
	private LinearLayout mLlMenuHolder, mLlPatternMenuRight;
	private LeftMenuLayout mLeftMenuLayout;
	private RightMenuLayout mRightMenuLayout;
	/**
	 * Exactly one of these two flags is true while a menu sits in mLlMenuHolder; toggleMenu reads
	 * them to decide whether to close first.
	 */
	private boolean isRightMenuOpen = false;
	private boolean isLeftMenuOpen = false;

	private Animation mAnimMenuIn, mAnimMenuOut;

	private enum MenuType {
		LEFT_MENU, RIGHT_MENU
	};

	public interface MenuDismissListener {
		void onMenuDismiss();
	}

	private class onMenuDismissListener implements MenuDismissListener {

		@Override
		public void onMenuDismiss() {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViewsOfthis() ;
		mActionbarView.setHexaIconVisiblity(View.GONE);
		mLeftMenuLayout = new LeftMenuLayout(mContext, new onMenuDismissListener());
		mRightMenuLayout = new RightMenuLayout(mContext);

		// set the menu buttons' click listeners
		mImgLeftMenu.setOnClickListener(this);
		mImgRightMenu.setOnClickListener(this);

		// Start on the message list of every type, the same list that onBackPressed falls back to.
		showMessageFragmentList(0, Message.MessageType.ALL);

		// A launch with shared text or from a push opens the right menu at once and passes it the
		// text; on the push path without shared text, mSharedText is null.
		if (mSharedText != null || mIsPushClicked) {
			toggleMenu(MenuType.RIGHT_MENU);
			mRightMenuLayout.setText(mSharedText);
		}
		if (mSharedText != null) {
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER,
					"Share");
		}
		if (mIsPushClicked) {
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "Push");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_activity_message_list_img_left_menu:
			toggleMenu(MenuType.LEFT_MENU);
			AnalyticsUtil.sendEvent(this, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "ActionBar");
			break;
		case R.id.fragment_activity_message_list_img_right_menu:
			toggleMenu(MenuType.RIGHT_MENU);
			AnalyticsUtil.sendEvent(this, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.RIGHT_DRAWER, "ActionBar");
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only when the first fragment is a MessageListFragment; any
		// other screen, or no fragment at all, goes back to the full list instead.
		if (listFragments.size() == 0 || !(listFragments.get(0) instanceof MessageListFragment)) {
			showMessageFragmentList(0, Message.MessageType.ALL);
		} else {
			super.onBackPressed();
		}
	}

	private void toggleMenu(final MenuType menuType) {
		// If a menu is open, it is closed first, and the requested menu opens only in
		// onAnimationEnd. Example: with the left menu open, tapping the right button slides the
		// left one out, clears the holder, then shows the right one; tapping the left button again
		// only closes it.
		if (isLeftMenuOpen || isRightMenuOpen) {
			mLlMenuHolder.startAnimation(mAnimMenuOut);
			mAnimMenuOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLlMenuHolder.removeAllViews();
					if (isLeftMenuOpen == true) {
						isLeftMenuOpen = false;
						if (menuType == MenuType.RIGHT_MENU) {
							showMenu(menuType);
						}
					} else if (isRightMenuOpen == true) {
						isRightMenuOpen = false;
						// Closing the right menu also counts as having seen the feedback, so the
						// badge stays hidden.
						resetUnreadFeedback();
						if (menuType == MenuType.LEFT_MENU) {
							showMenu(menuType);
						}
					}
				}
			});
		} else {
			showMenu(menuType);
		}

	}

	/**
	 * Adds the chosen menu to the emptied holder, sets its flag and plays the slide-in animation;
	 * callers must make sure the holder is empty first.
	 */
	private void showMenu(MenuType menuType) {
		switch (menuType) {
		case LEFT_MENU:
			isLeftMenuOpen = true;
			mLlMenuHolder.addView(mLeftMenuLayout);
			break;

		case RIGHT_MENU:
			isRightMenuOpen = true;
			mLlMenuHolder.addView(mRightMenuLayout);
			resetUnreadFeedback();
			break;

		default:
			break;
		}

		mLlMenuHolder.startAnimation(mAnimMenuIn);
	}

	/**
	 * Zeroes the stored unread-feedback count and hides the badge that initViewsOfthis shows.
	 */
	private void resetUnreadFeedback() {
		Feedback.resetUnreadFeedbackCount(mContext);
		mTvUnreadCount.setVisibility(View.GONE);

	}

	/**
	 * Must run before the click listeners and toggleMenu are used, because it binds the views and
	 * loads the in/out animations they rely on.
	 */
	private void initViewsOfthis() {
		mImgLeftMenu = (ImageView) findViewById(R.id.fragment_activity_message_list_img_left_menu);
		mImgRightMenu = (ImageView) findViewById(R.id.fragment_activity_message_list_img_right_menu);
		mTvUnreadCount = (TextView) findViewById(R.id.fragment_activity_message_list_tv_unread_feedback_count);
		mLlMenuHolder = (LinearLayout) findViewById(R.id.fragment_activity_message_list_ll_menu_holder);
		mLlPatternMenuRight = (LinearLayout) findViewById(R.id.fragment_activity_message_list_ll_holder);
		mTvTitle = (TextView) findViewById(R.id.fragment_activity_message_list_img_center_text);
		changeMenuPatternColor(mLlPatternMenuRight);
		
		mTvTitle.setTypeface(Font.getCategoryFont(mContext));

		mAnimMenuIn = AnimationUtils.loadAnimation(mContext, R.anim.menu_dialog_tablet_in_traslate);
		mAnimMenuOut = AnimationUtils.loadAnimation(mContext, R.anim.menu_dialog_tablet_out_traslate);

		mTvUnreadCount.setTypeface(Font.getCategoryFont(this));

		int unreadFeedbackCount = Feedback.getUnreadFeedbackCount(this);
		mTvUnreadCount.setText(String.valueOf(unreadFeedbackCount));
		// The badge shows only for a positive count, e.g. 0 hides it and 3 shows "3".
		if (unreadFeedbackCount < 1) {
			mTvUnreadCount.setVisibility(View.GONE);
		} else {
			mTvUnreadCount.setVisibility(View.VISIBLE);
		}

	}

	private void changeMenuPatternColor(LinearLayout llPatternMenu) {
		Drawable drawable = res.getDrawable(R.drawable.pattern_right_bitmap);
		// mutate() gives this drawable its own state, so the multiply tint with the theme head
		// colour does not spread to other uses of the same pattern resource.
		drawable.mutate().setColorFilter(Theme.getHeadColor(mContext), PorterDuff.Mode.MULTIPLY);
		mLlPatternMenuRight.setBackgroundDrawable(drawable);
	}
}

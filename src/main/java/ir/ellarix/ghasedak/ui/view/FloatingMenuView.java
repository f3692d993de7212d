/*
 * Drives a floating six-slice PolyMenu, its toggle image and a backdrop, all found in the activity
 * layout, and turns slice taps into message-list changes. Taps on the toggle image or the backdrop
 * call toggleMenu, which flips isMenuExpended and starts the expand or collapse scale animation.
 * The expand listener shows the menu and moves the holder when its animation starts. The collapse
 * listener hides the menu and moves the holder when its animation ends. A slice tap toggles the
 * menu, then asks messageListFragmentActivity to show the matching MessageType list.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedak.model.entity.Message.MessageType;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.polymenu.PolyMenu;
import ir.ellarix.polymenu.PolyMenu.onItemClickListener;
import ir.ellarix.polymenu.Slice;

public class FloatingMenuView extends BaseView implements OnClickListener, onItemClickListener {

	private ImageView mImgExpendMenu;
	private LinearLayout mLlBack;
	private PolyMenu mPolyMenu;
	private ImageView mImgSign;
	/**
	 * Slice 0 gets no icon and slices 1 to 5 get one each, so the menu needs at least six slices.
	 */
	private int menuSliceCount = 6;
	/**
	 * Selects the animation toggleMenu runs next; false matches the menu being hidden at
	 * construction.
	 */
	private boolean isMenuExpended = false;
	private Animation mAnimCollapse;
	private Animation mAnimExpend;
	private RelativeLayout mRlHolder;
	private CustomToast toast;

	public FloatingMenuView(Activity activity) {
		super(activity);
		// Must run first, because every later step dereferences the views and animations it looks
		// up.
		initViews();
		toast = new CustomToast(activity);
		// The slice count is set before both populate calls, which index getSlicesList up to index
		// 5.
		mPolyMenu.setSliceNumber(menuSliceCount);
		populateMenuIconsSelector();
		populateMenuSliceBackgroundSelector();
		mImgExpendMenu.setOnClickListener(this);
		mAnimCollapse.setAnimationListener(new animCollapseListener());
		mAnimExpend.setAnimationListener(new animExpendListener());
		mPolyMenu.setOnItemcClickListener(this);
		mLlBack.setOnClickListener(this);
		
		// INVISIBLE keeps the menu's layout space until the first expand; collapse later uses GONE
		// instead.
		mPolyMenu.setVisibility(View.INVISIBLE);
	}

	private void populateMenuSliceBackgroundSelector() {

		for (int i = 0; i < mPolyMenu.getSlicesList().size(); i++) {
			// Both background arguments are transparent, so only the slice icons are drawn.
			mPolyMenu.getSlicesList().get(i).setBackground(R.color.transparent, R.color.transparent);
		}
	}

	private void populateMenuIconsSelector() {
		// Row i pairs two drawables for slice i + 1; for example, row 0 goes to slice 1, which
		// onItemClick maps to MessageType.ALL.
		final int iconArray[][] = { 
				
				{ R.drawable.ic_floating_menu_1,	R.drawable.ic_floating_menu_1_press },
				{ R.drawable.ic_floating_menu_2,	R.drawable.ic_floating_menu_2_press },
				{ R.drawable.ic_floating_menu_3,	R.drawable.ic_floating_menu_3_press },
				{ R.drawable.ic_floating_menu_4,	R.drawable.ic_floating_menu_4_press },
				{ R.drawable.ic_floating_menu_5,	R.drawable.ic_floating_menu_5_press }, 
				};

		// slice 0 keeps no icon, icons start at slice 1
		for (int i = 0; i < iconArray.length; i++) {
			mPolyMenu.getSlicesList().get(i + 1).setIconResource(iconArray[i][0], iconArray[i][1]);
		}
	}

	private void initViews() {
		mImgExpendMenu = (ImageView) activity.findViewById(R.id.view_floating_menu_img_expend_menu);
		mLlBack = (LinearLayout) activity.findViewById(R.id.view_floating_menu_ll_back);
		mPolyMenu = (PolyMenu) activity.findViewById(R.id.view_floating_menu_poly_menu);
		mImgSign = (ImageView) activity.findViewById(R.id.view_floating_menu_img_sign);
		mRlHolder = (RelativeLayout) activity.findViewById(R.id.view_floating_menu_rl_poly_holder);
		mAnimCollapse = AnimationUtils.loadAnimation(activity, R.anim.floating_menu_collapse_scale);
		mAnimExpend = AnimationUtils.loadAnimation(activity, R.anim.floating_menu_expend_scale);
		

	}

	public void doPolyMenuExpend() {
		mPolyMenu.setVisibility(View.VISIBLE);
		// The params are rebuilt from scratch on each call, so setRelativeParams must add the
		// alignment rules again every time.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setRelativeParams(params);
		params.setMargins(res.getDimensionPixelSize(R.dimen.floating_menu_expend_margin_left), 0, 0, res.getDimensionPixelSize(R.dimen.floating_menu_expend_margin_bottom));
		mRlHolder.setLayoutParams(params);
	}

	public void doPolyMenuCollapse() {
		// GONE, unlike the initial INVISIBLE, drops the menu's space so the holder can shrink to
		// the collapse margins.
		mPolyMenu.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setRelativeParams(params);
		params.setMargins(res.getDimensionPixelSize(R.dimen.floating_menu_collapse_margin_left), 0, 0, res.getDimensionPixelSize(R.dimen.floating_menu_collapse_margin_bottom));
		
		mRlHolder.setLayoutParams(params);

	}

	private void setRelativeParams(RelativeLayout.LayoutParams params) {
		// Tablets pin the holder to the bottom-left corner; other devices pin it to the bottom
		// centre.
		if (CompatibilityUtil.isTablet(activity)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		} else {			
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		}
	}

	private class animCollapseListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation mAnim) {
			// Runs only at the end, so the menu stays visible while it scales down.
			doPolyMenuCollapse();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	private class animExpendListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation mAnim) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Runs at the start, so the menu is already visible for the whole scale-up.
			doPolyMenuExpend();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_floating_menu_ll_back:
		// The backdrop is shown only while expanded, so tapping it closes the menu just like the
		// toggle image does.
		case R.id.view_floating_menu_img_expend_menu:
			toggleMenu();
			break;

		default:
			break;
		}

	}

	private void toggleMenu() {
		if (isMenuExpended) {
			mLlBack.setVisibility(View.INVISIBLE);
			mPolyMenu.startAnimation(mAnimCollapse);
			mImgSign.setImageResource(R.drawable.ic_floating_menu_collaps);
		} else {
			mPolyMenu.startAnimation(mAnimExpend);
			mLlBack.setVisibility(View.VISIBLE);
			mImgSign.setImageResource(R.drawable.ic_floating_menu_expand);
			

		}
		// The flag flips when the animation starts, not when it ends, so a second tap
		// mid-animation starts the opposite animation at once.
		isMenuExpended = !isMenuExpended;
	}

	@Override
	public void onItemClick(Slice iSlice, int index) {
		// The menu is visible only from an expand start to a collapse end, so this normally closes
		// it before navigating.
		toggleMenu();
		// Index 0 has no case, so tapping the icon-less slice only toggles the menu.
		switch (index) {
		case 1:// all

			messageListFragmentActivity.showMessageFragmentList(MessageType.ALL);
			break;
		case 2:// trends
			messageListFragmentActivity.showMessageFragmentList(MessageType.TRENDS);
			showNetworkRequiredToastIfNeed();
			break;
		case 3:// favorits
			messageListFragmentActivity.showMessageFragmentList(MessageType.LIKED);
			break;
		case 4:// hots
			messageListFragmentActivity.showMessageFragmentList(MessageType.HOT);
			showNetworkRequiredToastIfNeed();
			break;
		case 5:// news
			messageListFragmentActivity.showMessageFragmentList(MessageType.NEW);
			break;

		}
	}

	private void showNetworkRequiredToastIfNeed() {
		// The list is still shown; the toast only warns when NetUtil reports no connection.
		if(!NetUtil.isConnected(activity)){
			toast.showText(R.string.toast_load_from_offline);
		}
		
	}

	public void setVisibility(int visiblity) {
		// Only the holder's visibility changes; isMenuExpended and the menu's own visibility are
		// left as they are.
		mRlHolder.setVisibility(visiblity);

	}

}

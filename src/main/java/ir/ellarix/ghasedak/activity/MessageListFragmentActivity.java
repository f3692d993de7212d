/*
 * Opens on the category screen, or on restore reopens the message list that was showing. It opens
 * the secondary menu when text was shared or a push was clicked. It handles the Menu key and Back:
 * Back closes the menu first, then returns to the category screen, then needs a second press
 * within 1.5 s to exit.
 */
package ir.ellarix.ghasedak.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import ir.ellarix.ghasedak.fragment.CategoryFragment;
import ir.ellarix.ghasedak.fragment.MessageListFragment;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

public class MessageListFragmentActivity extends BaseMessageListFragmentActivity {
    long lastBackPressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            int lastCat = savedInstanceState.getInt("last_cat", 0);
            int lastCatType = savedInstanceState.getInt("last_cat_type", 0);
            String className = savedInstanceState.getString("class_name", "");
            Logg.i("OnSaveInstance load last_cat  " + lastCat + "   last_cat_type   " + lastCatType + "  " + className);

            // The saved class name tells a message list apart from other screens. The type is
            // rebuilt from its saved ordinal.
            if (className.equals(MessageListFragment.class.getSimpleName())) {
                showMessageFragmentList(lastCat, Message.MessageType.values()[lastCatType]);
            } else {
                showStaticFragment(R.string.app_name_fa);
            }
        } else {
            showStaticFragment(R.string.app_name_fa);
        }

        // Opens the secondary menu with the shared text. Both fields come from the base activity.
        if (mSharedText != null || mIsPushClicked) {
            mActionbarView.getMenu().showSecondaryMenu();
            mActionbarView.getRightMenu().setText(mSharedText);
        }

        if (mSharedText != null) {
            AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "Share");
        }

        if (mIsPushClicked) {
            AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "Push");
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored as an ordinal, which values()[lastCatType] reverses. Reordering MessageType would
		// restore the wrong type.
		outState.putInt("last_cat_type", fragmentCurrentType.ordinal());
		outState.putInt("last_cat", fragmentCurrentPosition);
		
		// Only page 0's class is saved. For message lists every page is a MessageListFragment, so
		// this is enough to choose the screen.
		if (pagerAdapter.getItem(0) != null)
			outState.putString("class_name", pagerAdapter.getItem(0).getClass().getSimpleName());
		super.onSaveInstanceState(outState);
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // The Menu key toggles the sliding menu. The analytics event is sent only when it opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mActionbarView.getMenu().isMenuShowing()) {
                AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.LEFT_DRAWER, "MenuKey");
            }
            mActionbarView.getMenu().toggle();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (mActionbarView.getMenu().isMenuShowing()) {
            mActionbarView.getMenu().toggle();
        } else if (listFragments.size() == 0 || !(listFragments.get(0) instanceof CategoryFragment)) {
            showStaticFragment(R.string.app_name_fa);
        } else if (lastBackPressed + 1500 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            lastBackPressed = System.currentTimeMillis();
            toast.showText(R.string.toast_please_press_back_again);
        }
    }
}

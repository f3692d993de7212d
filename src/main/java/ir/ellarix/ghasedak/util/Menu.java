/*
 * Attaches a two-sided SlidingMenu to an activity and builds both menu layouts, passing each of
 * them this Menu. Callers open either side with showLeftMenu or showRightMenu. Each listener
 * setter replaces any open or close listener that was set before.
 */
package ir.ellarix.ghasedak.util;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.ellarix.ghasedak.ui.layout.LeftMenuLayout;
import ir.ellarix.ghasedak.ui.layout.RightMenuLayout;

/**
 * sliding menus of the activity: left = navigation and search, right = feedback
 */
public class Menu {

    private SlidingMenu mSlidingMenu;
    private LeftMenuLayout mLeftMenuLayout;
    private RightMenuLayout mRightMenuLayout;

    public Menu(Activity activity, int touchMode) {
        mSlidingMenu = new SlidingMenu(activity);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        // touchMode is passed straight to SlidingMenu and decides how a touch on the content can
        // open a menu.
        mSlidingMenu.setTouchModeAbove(touchMode);
        mSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

        // RightMenuLayout registers its listeners on this menu in its constructor
        mLeftMenuLayout = new LeftMenuLayout(activity, this);
        mRightMenuLayout = new RightMenuLayout(activity, this);
        // The primary menu is the left side and the secondary menu the right side, matching
        // showLeftMenu and showRightMenu.
        mSlidingMenu.setMenu(mLeftMenuLayout);
        mSlidingMenu.setSecondaryMenu(mRightMenuLayout);
    }

    public void showLeftMenu() {
        mSlidingMenu.showMenu();
    }

    public void showRightMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    public SlidingMenu getSlideMenu() {
        return mSlidingMenu;
    }

    public RightMenuLayout getRightMenuLayout() {
        return mRightMenuLayout;
    }

    public void onMenuOpenListener(SlidingMenu.OnOpenedListener listener) {
        mSlidingMenu.setOnOpenedListener(listener);
    }

    public void onMenuClosedListener(SlidingMenu.OnClosedListener listener) {
        mSlidingMenu.setOnClosedListener(listener);
    }
}

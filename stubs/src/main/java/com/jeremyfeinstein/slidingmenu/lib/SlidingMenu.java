// Stand-in for jfeinstein10's SlidingMenu: a FrameLayout around the activity's content with a left and a right
// menu that are shown (VISIBLE) over the content or hidden (GONE); opened by call or by a sideways swipe, no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mLeft;
    private final FrameLayout mRight;
    private final int mTouchSlop;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private float mDownX;
    private float mDownY;
    private boolean mTaken;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLeft = newContainer(context, Gravity.LEFT);
        mRight = newContainer(context, Gravity.RIGHT);
    }

    private FrameLayout newContainer(Context context, int gravity) {
        FrameLayout container = new FrameLayout(context);
        container.setVisibility(GONE);
        container.setClickable(true); // touches on the menu never reach the content below
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return container;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setMenu(View menu) {
        mLeft.removeAllViews();
        mLeft.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View menu) {
        mRight.removeAllViews();
        mRight.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    /** Moves the activity's content (SLIDING_CONTENT) or its whole window content (SLIDING_WINDOW) inside this view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        open(mLeft);
    }

    public void showSecondaryMenu() {
        open(mRight);
    }

    public void showContent() {
        if (isMenuShowing()) {
            mLeft.setVisibility(GONE);
            mRight.setVisibility(GONE);
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** True while either menu is open. */
    public boolean isMenuShowing() {
        return mLeft.getVisibility() == VISIBLE || mRight.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return mRight.getVisibility() == VISIBLE;
    }

    private void open(FrameLayout menu) {
        if (menu.getVisibility() == VISIBLE) {
            return;
        }
        // Closing the other menu first means at most one menu is visible, and an onClosed callback
        // fires before onOpened. The real library runs these callbacks after its sliding
        // animation, not at once.
        showContent();
        menu.setVisibility(VISIBLE);
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a menu covers 4/5 of the width; the strip of content beside it closes the menu when touched
        int menuWidth = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
        // The width is fixed at 4/5 here, while the real library takes the menu width from
        // setBehindOffset or setBehindWidth.
        mLeft.getLayoutParams().width = menuWidth;
        mRight.getLayoutParams().width = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || swipeAllowed();
    }

    /** Returns true once the gesture belongs to the menu: a touch beside an open menu, or a sideways swipe. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTaken = false;
                int menuWidth = getWidth() * 4 / 5;
                if ((mLeft.getVisibility() == VISIBLE && mDownX >= menuWidth)
                        || (mRight.getVisibility() == VISIBLE && mDownX < getWidth() - menuWidth)) {
                    showContent();
                    mTaken = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mTaken && swipeAllowed() && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
                    if (dx > 0 && mMode != RIGHT) {
                        showMenu();
                        mTaken = true;
                    } else if (dx < 0 && mMode != LEFT) {
                        showSecondaryMenu();
                        mTaken = true;
                    }
                }
                break;
        }
        return mTaken;
    }

    private boolean swipeAllowed() {
        // An open menu cannot be swiped shut here; it closes only through a touch beside it or a
        // call. The real SlidingMenu also lets the user drag it closed.
        if (isMenuShowing() || mTouchMode == TOUCHMODE_NONE) {
            return false;
        }
        float margin = 48 * getResources().getDisplayMetrics().density;
        return mTouchMode == TOUCHMODE_FULLSCREEN || mDownX < margin || mDownX > getWidth() - margin;
    }
}

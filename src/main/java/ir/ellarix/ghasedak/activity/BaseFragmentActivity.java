/*
 * Base activity for the app's fragment screens. onCreate prepares a size helper and resources, and
 * reads shared text and a from_feedback flag from the launching intent. onStart and onStop report
 * the activity's visible period to Analytics. Subclasses call initGeneralViews to build the action
 * bar and side pattern views, and billing results are routed to the IAP helper first.
 */
package ir.ellarix.ghasedak.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.fragment.CategoryFragment;
import ir.ellarix.ghasedak.ui.view.ActionbarView;
import ir.ellarix.ghasedak.ui.view.PatternLeftView;
import ir.ellarix.ghasedak.ui.view.PatternRightView;
import ir.ellarix.ghasedak.ui.view.PatternView;
import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.SizeUtil;

public class BaseFragmentActivity extends FragmentActivity {

    protected Context mContext;
    protected SizeUtil sizeUtil;
    protected ActionbarView mActionbarView;
    protected PatternView mPatternLeftView;
    protected PatternView mPatternRightView;
    protected String mSharedText;
    protected Resources res;
    protected boolean mIsPushClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sizeUtil = new SizeUtil(mContext);
        res = getResources();

        // Extras are optional; without them mSharedText stays null and mIsPushClicked stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mSharedText = bundle.getString(Intent.EXTRA_TEXT);
            mIsPushClicked = bundle.getBoolean("from_feedback", false);
        }

        AppSetting.clearLastApplicationVisit(mContext);
    }

    protected void initGeneralViews() {
        mActionbarView = new ActionbarView(this, SlidingMenu.TOUCHMODE_NONE);

        mPatternLeftView = new PatternLeftView(this);
        mPatternRightView = new PatternRightView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Billing results go to the IAB helper first, and the default dispatch runs only when
            // the helper reports that it did not handle the result.
            if (!IAPUtil.getIabHelper().handleActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (IllegalStateException e) {
        }
    }

    public ActionbarView getActionbarView() {
        return mActionbarView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static LIST_LOCATION shared with CategoryFragment to 0 whenever any activity
        // of this type is destroyed.
        CategoryFragment.LIST_LOCATION = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking of activity starts.
        GlobalApplication.getEasyTracker().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tracking of activity stops.
        GlobalApplication.getEasyTracker().activityStop(this);
    }
}

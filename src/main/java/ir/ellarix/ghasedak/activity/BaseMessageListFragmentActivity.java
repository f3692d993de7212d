/*
 * Hosts one JazzyViewPager whose pages are replaced wholesale to show per-category message lists,
 * the other-apps list, a static screen such as settings, or a search result. Each public show
 * method clears the pager through resetStatus and then adds its own pages. Message-list pages are
 * added in reverse category order, and update maps the selected page back to a category index to
 * recolor the action bar, the side patterns and the count badge. fragmentCurrentPosition and
 * fragmentCurrentType hold the last list shown, so showMessageFragmentList(type) and subclasses
 * saving state can reopen it.
 */
package ir.ellarix.ghasedak.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.adapter.MessageListPagerAdapter;
import ir.ellarix.ghasedak.dialog.ManagerNotifyDialog;
import ir.ellarix.ghasedak.fragment.AboutGhasedakFragment;
import ir.ellarix.ghasedak.fragment.AboutEllarixFragment;
import ir.ellarix.ghasedak.fragment.BaseFragment;
import ir.ellarix.ghasedak.fragment.CategoryFragment;
import ir.ellarix.ghasedak.fragment.EmptyPageFragment;
import ir.ellarix.ghasedak.fragment.MessageListFragment;
import ir.ellarix.ghasedak.fragment.OtherAppFragment;
import ir.ellarix.ghasedak.fragment.SettingsFragment;
import ir.ellarix.ghasedak.model.OtherAppsItem;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.entity.Message.MessageType;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.ui.view.FloatingMenuView;
import ir.ellarix.ghasedak.ui.view.PatternView;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.OtherAppsUtil;
import ir.ellarix.ghasedak.util.OtherAppsUtil.OtherAppsDownloadListener;
import ir.ellarix.ghasedak.util.preference.UpdatePreference;
import ir.ellarix.ghasedakfree.R;
import ir.ellarix.shenasa.ManagerNotifyItem;

import java.util.ArrayList;
import java.util.List;

public class BaseMessageListFragmentActivity extends BaseFragmentActivity {

    protected MessageListPagerAdapter pagerAdapter;
    protected List<BaseFragment> listFragments;
    protected JazzyViewPager mViewPager;
    protected int currentPosition;

    protected FloatingMenuView mFloatingMenuView;

    protected CustomToast toast;
    private TextView mTvMsgCount;
    private Animation mAnimMsgCountSlideIn;
    private Animation mAnimMsgCountSlideOut;

    protected Resources res;

    protected Message.MessageType fragmentCurrentType = Message.MessageType.ALL;
    protected int fragmentCurrentPosition = 0;

    /**
     * initViews must run after setContentView, since it looks views up in that layout. The adapter
     * wraps listFragments while it is still empty, so the pager has no pages until a subclass
     * calls one of the show methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalApplication.checkIAP(mContext);
        setContentView(R.layout.fragment_activity_message_list);

        res = getResources();
        toast = new CustomToast(mContext);
        initGeneralViews();
        initViews();
        showUpdateDialogIfNeeded();

        listFragments = new ArrayList<BaseFragment>();
        pagerAdapter = new MessageListPagerAdapter(getSupportFragmentManager(), listFragments, mViewPager);
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.setCurrentItem(listFragments.size() - 1);

        setDefaultColor();

        // The floating menu stays hidden until showMessageFragmentList makes it visible.
        mFloatingMenuView.setVisibility(View.INVISIBLE);

        // Only the large screen-size class is forced to landscape. Other sizes keep the default
        // orientation.
        if (sizeUtil.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Restores the neutral head color on the action bar and both side patterns for screens that
     * have no category color.
     */
    private void setDefaultColor() {
        int color = Theme.getHeadColor(mContext);
        this.mActionbarView.setFilterColor(color);
        mPatternLeftView.setPatternColor(color);
        mPatternRightView.setPatternColor(color);
    }

    /**
     * Tints a side pattern with the neighbouring category's color. When Theme.getColorInList
     * throws IndexOutOfBoundsException for that neighbour, it falls back to the current category's
     * color. For example, at position 0 the right pattern asks for index -1 and, if that throws,
     * gets the color of index 0.
     */
    private void updatePatternColor(PatternView patternView, int position, int newPosition) {
        try {
            patternView.setPatternColor(Theme.getColorInList(mContext, newPosition));
        } catch (IndexOutOfBoundsException outOfBound) {
            patternView.setPatternColor(Theme.getColorInList(mContext, position));
        }
    }

    private void initViews() {
        mTvMsgCount = (TextView) findViewById(R.id.fragment_activity_message_list_tv_msg_count);
        mViewPager = (JazzyViewPager) findViewById(R.id.fragment_activity_message_list_view_pager);
        mViewPager.setTransitionEffect(TransitionEffect.Tablet);
        // The floating menu is built in code from this activity rather than looked up in the
        // layout.
        mFloatingMenuView = new FloatingMenuView(this);
        mTvMsgCount.setTypeface(Font.getDefaultFont(mContext));
        mAnimMsgCountSlideIn = AnimationUtils.loadAnimation(mContext, R.anim.message_list_msg_slide_in_translate);
        mAnimMsgCountSlideOut = AnimationUtils.loadAnimation(mContext, R.anim.message_list_msg_slide_out_translate);
    }

    /**
     * Returns the pager and action bar to a blank state before any screen is built.
     */
    private void resetStatus() {
        pagerAdapter.removeAllViews();
        mFloatingMenuView.setVisibility(View.INVISIBLE);
        mActionbarView.setSubtitle("");
        // Drops the old page listener, because it captured the message type of the previous list.
        // Only showMessageFragmentList installs a new one.
        mViewPager.setOnPageChangeListener(null);
        setDefaultColor();
        // Full-screen touch lets the sliding menu open by dragging anywhere. List screens switch
        // this to NONE so horizontal swipes reach the pager.
        getActionbarView().getMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Reopens the given message type at the category last shown, held in fragmentCurrentPosition.
     */
    public void showMessageFragmentList(Message.MessageType messageType) {
        showMessageFragmentList(fragmentCurrentPosition, messageType);
    }

    /**
     * position is a category index, but pages are added in reverse, so page i shows category
     * lenght-(i+1). With 5 categories and position 1, currentItem is 5-2=3, and page 3 holds
     * category 5-4=1.
     */
    public void showMessageFragmentList(int position, final Message.MessageType messageType) {
        resetStatus();
        ArrayList<Category> listCategory = Category.load(mContext);
        getActionbarView().getMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mFloatingMenuView.setVisibility(View.VISIBLE);
        int lenght = listCategory.size();
        int currentItem = lenght - (position + 1);

        for (int i = 0; i < lenght; i++) {
            BaseFragment fragment = new MessageListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", lenght - (i + 1));
            bundle.putInt("category_id", listCategory.get(lenght - (i + 1)).getId());
            // lenght - currentItem - 1 equals the requested position, so every page learns which
            // category was opened first.
            bundle.putInt("first_position", lenght - currentItem - 1);
            bundle.putString("message_type", messageType.name());
            fragment.setArguments(bundle);
            pagerAdapter.addNewTab(fragment);
        }

        mViewPager.setCurrentItem(currentItem);

        // Guards against an empty category list, for which update would index nothing.
        if (pagerAdapter.getCount() > 0)
            update(currentItem, messageType);

        if (messageType == Message.MessageType.LIKED)
            mActionbarView.setSubtitle(R.string.liked_messages);
        else if (messageType == Message.MessageType.NEW)
            mActionbarView.setSubtitle(R.string.not_read_messages);
        else if (messageType == Message.MessageType.HOT)
            mActionbarView.setSubtitle(R.string.top_messages_all);
        else if (messageType == Message.MessageType.TRENDS)
            mActionbarView.setSubtitle(R.string.top_messages_trends);
        else
            mActionbarView.setSubtitle(R.string.messages_all);

        // The listener is attached after the first update, so only later swipes trigger update and
        // the swipe analytics event. It captures messageType, which is why resetStatus must remove
        // it.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int pos) {
                update(pos, messageType);
                AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.SWEEP_CATEGORY, "");
            }
        });
    }

    /**
     * Converts a page index back to a category index as listFragments.size()-1-pos. With 5 pages
     * and pos 3 this gives category 1, matching the reversed order. The result is stored in
     * fragmentCurrentPosition for later restores.
     */
    private void update(int pos, Message.MessageType messageType) {
        ArrayList<Category> listCategory = Category.load(mContext);
        int position = listFragments.size() - 1 - pos;
        fragmentCurrentPosition = position;
        fragmentCurrentType = messageType;

        // Because pages are reversed, the page to the left is the next category (position+1) and
        // the page to the right is the previous one (position-1).
        updatePatternColor(mPatternLeftView, position, position + 1);
        updatePatternColor(mPatternRightView, position, position - 1);

        mTvMsgCount.setBackgroundColor(Theme.getColorInList(mContext, position));
        mActionbarView.setFilterColor(Theme.getColorInList(mContext, position));
        mActionbarView.setTitle(listCategory.get(position).getName());

        // A last page of -1 shows a count of 0. Otherwise only the ALL type shows the category's
        // total count, and other types leave the badge text as it was.
        if (listCategory.get(position).getLastPage() == -1) {
            updateMsgCountTitle(0);
        } else if (messageType == MessageType.ALL) {
            updateMsgCountTitle(listCategory.get(position).getTotalCountDown());
        }
    }

    /**
     * Shows the count badge briefly. If it is already visible it slides straight out. Otherwise it
     * slides in, turning visible at start, and when the slide-in ends it chains into the
     * slide-out, which sets the badge to GONE.
     */
    private void updateMsgCountTitle(Integer count) {
        mTvMsgCount.setText(res.getString(R.string.message_list_msg_count_title) + "       " + count);

        if (mTvMsgCount.getVisibility() == View.VISIBLE) {
            mTvMsgCount.startAnimation(mAnimMsgCountSlideOut);
            mAnimMsgCountSlideOut.setAnimationListener(null);
            mAnimMsgCountSlideIn.setAnimationListener(null);
            mAnimMsgCountSlideOut.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            mTvMsgCount.startAnimation(mAnimMsgCountSlideIn);
        }
        // These listeners replace any set above. The slide-out listener attached at the end is the
        // one in effect.
        mAnimMsgCountSlideIn.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mTvMsgCount.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mTvMsgCount.startAnimation(mAnimMsgCountSlideOut);
            }
        });
        mAnimMsgCountSlideOut.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mTvMsgCount.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a placeholder page while the list downloads, then swaps it for one OtherAppFragment
     * per downloaded item.
     */
    public void showOtherAppsFragment() {
        resetStatus();
        getActionbarView().getMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mActionbarView.setTitle(R.string.other_apps);

        // Placeholder page shown while the list is downloaded
        BaseFragment fragment = new EmptyPageFragment();
        pagerAdapter.addNewTab(fragment);

        OtherAppsUtil.getOtherAppsList(mContext, new OtherAppsDownloadListener() {
            @Override
            public void onFinish(final List<OtherAppsItem> list) {
                // Removes the placeholder before the downloaded pages are added.
                pagerAdapter.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    BaseFragment fragment = new OtherAppFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", list.get(i).getTitle());
                    bundle.putString("text", list.get(i).getText());
                    bundle.putString("image", list.get(i).getImage());
                    bundle.putString("url", list.get(i).getUrl());
                    fragment.setArguments(bundle);
                    pagerAdapter.addNewTab(fragment);

                    // Runs on every loop pass, so the pager ends on the last item's page.
                    mViewPager.setCurrentItem(list.size() - 1);
                }
            }

            @Override
            public void onFailed() {
                toast.showText(R.string.toast_download_failed);
                showDefaultFragment();
            }
        });
    }

    /**
     * Picks the fragment from the title string resource, so the title and the page always match.
     * Touch mode stays full-screen from resetStatus, because a single page needs no swiping.
     */
    public void showStaticFragment(int titleResId) {
        resetStatus();
        mActionbarView.setTitle(titleResId);
        BaseFragment fragment = null;
        switch (titleResId) {
            case R.string.app_name_fa:
                fragment = new CategoryFragment();
                break;
            case R.string.settings:
                fragment = new SettingsFragment();
                AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM, "Setting");
                break;
            case R.string.about_ghasedak:
                fragment = new AboutGhasedakFragment();
                AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM, "AboutGhasedak");
                break;
            case R.string.about_ellarix:
                fragment = new AboutEllarixFragment();
                AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM, "AboutEllarix");
                break;

            default:
                break;
        }
        pagerAdapter.addNewTab(fragment);
    }

    /**
     * Shows one MessageListFragment of type SEARCH, with category id 0 and the search text as its
     * title. The badge takes the neutral head color because no category is selected.
     */
    public void showSearchResult(String searchText) {
        resetStatus();
        mActionbarView.setTitle(searchText);
        this.mTvMsgCount.setBackgroundColor(Theme.getHeadColor(mContext));

        BaseFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putBoolean("is_liked", false);
        bundle.putString("search_text", searchText);
        bundle.putInt("category_id", 0);
        bundle.putBoolean("is_new", false);
        bundle.putString("message_type", MessageType.SEARCH.name());
        fragment.setArguments(bundle);
        pagerAdapter.addNewTab(fragment);
    }

    /**
     * Offers an update when the stored version code is newer than the installed one.
     */
    private void showUpdateDialogIfNeeded() {
        ManagerNotifyItem updateItem = new ManagerNotifyItem();
        UpdatePreference updatePreference = new UpdatePreference(mContext);

        // Starting at Integer.MAX_VALUE means that, if the package version cannot be read, the
        // comparison below is false and no dialog is shown.
        int currentVersion = Integer.MAX_VALUE;
        try {
            PackageManager pManager = mContext.getPackageManager();
            PackageInfo pInfo = pManager
                    .getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = pInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // A stored version code of 0 means no pending update. For example, installed 12 and stored
        // 14 shows the dialog, while installed 14 and stored 12 does not.
        if (currentVersion < updatePreference.getVersionCode() && updatePreference.getVersionCode() != 0) {
            updateItem.setChangelogs(updatePreference.getChangeLog());
            updateItem.setDownloadLink(updatePreference.getDownloadLink());
            updateItem.setSystemMessage(updatePreference.isSystemMessage());
            updateItem.setVersionCode(updatePreference.getVersionCode());
            updateItem.setVersionName(updatePreference.getVersionName());
            updateItem.setSystemMessage(updatePreference.isSystemMessage());
            // The preference is cleared before the dialog appears, so the same update is offered
            // only once.
            updatePreference.clear();
            ManagerNotifyDialog notifyDialog = new ManagerNotifyDialog(mContext, updateItem);
            notifyDialog.show();
        }
    }

    /**
     * Tablets open straight into the message list for category 0 with type ALL. Other devices show
     * the category screen.
     */
    public void showDefaultFragment() {
        if (CompatibilityUtil.isTablet(mContext))
            showMessageFragmentList(0, MessageType.ALL);
        else
            showStaticFragment(R.string.app_name_fa);
    }
}

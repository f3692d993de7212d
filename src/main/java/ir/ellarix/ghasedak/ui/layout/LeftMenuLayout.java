/*
 * A side menu that lists app actions above a search field. It is used either inside a slide menu
 * (the Menu constructor) or as a tablet panel (the MenuDismissListener constructor). Both
 * constructors share one setup and keep one of the two dismiss targets, and dismissCaller closes
 * whichever one was given before an action runs. Item clicks are dispatched by each item's string
 * resource id, and most also send an analytics event. Searches come from the submit text or the
 * keyboard search key. populateAdapter rebuilds the list whenever the ad status may have changed.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.activity.HintFragmentActivity;
import ir.ellarix.ghasedak.activity.MessageListFragmentActivityTablet;
import ir.ellarix.ghasedak.adapter.LeftMenuAdapter;
import ir.ellarix.ghasedak.dialog.AlertDialog;
import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.dialog.DonateDialog;
import ir.ellarix.ghasedak.dialog.ShareMenuDialog;
import ir.ellarix.ghasedak.model.entity.LeftMenuItem;
import ir.ellarix.ghasedak.util.ActivityUtil;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.Menu;
import ir.ellarix.ghasedakfree.R;

public class LeftMenuLayout extends BaseLayout implements AdapterView.OnItemClickListener
{
	private LeftMenuAdapter adapter;
	private ListView mListGeneralMenu;
	private EditTextLayout mEtViewSearch;
	private LinearLayout mLlSearchHolder;
	
	private Menu menu;
	/**
	 * Only one of menu and this listener is set, depending on which constructor was used.
	 */
	private MessageListFragmentActivityTablet.MenuDismissListener menuDismissListener;

	public LeftMenuLayout(Context context, Menu menu)
	{
		super(context);
		// Setup runs before the dismiss target is stored. This works because dismissCaller is
		// reached only from later user actions.
		constructor();
		this.menu = menu;
	}

	public LeftMenuLayout(Context context, MessageListFragmentActivityTablet.MenuDismissListener menuDismissListener)
	{
		super(context);
		constructor();
		this.menuDismissListener = menuDismissListener;
	}
	
	private void constructor()
	{
		inflater.inflate(R.layout.layout_left_menu, this);
		initViews();
		adapter = new LeftMenuAdapter(mContext);
		mListGeneralMenu.setAdapter(adapter);
		populateAdapter();
		mListGeneralMenu.setOnItemClickListener(this);
		mEtViewSearch.setonSubmitClickListener(new onSearchSumbitListener());
		
		// A single line lets the keyboard show an action key, which is set to search.
		mEtViewSearch.getEditText().setSingleLine();
		mEtViewSearch.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEtViewSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        // Empty or spaces-only input is ignored, but the action is still reported as
			        // handled, so the keyboard's default action is consumed either way.
			        if (mEtViewSearch.getText().length() > 0)
			            showSearchResult();
			        handled = true;
			    }
				return handled;
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The menu is closed before the chosen action starts.
		dismissCaller();
		// Items are routed by their text resource, so a new item with no case here falls through
		// to showStaticFragment.
		int resId = adapter.getItem(position).getTextResId();
		
		switch (resId)
		{
		case R.string.send_to_friend :
			mContext.startActivity(CommonUtil.getDefaultSmsIntent(res.getString(R.string.share_with_friend)));
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "SendToFriend");
			break;
		case R.string.other_apps :
			messageListFragmentActivity.showOtherAppsFragment();
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "OtherApps");
			break;
		case R.string.send_app :
			ShareMenuDialog.showAppShareDialog(mContext);
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "SendApp");
			break;
		case R.string.remove_ads :
			showRemoveAdsDialog();
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "RemoveAds");
			break;
		case R.string.support_us :
			showDonateDialog();
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "SupportUs");
			break;
		case R.string.setting_show_help :
			showHelp();
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.NAVIGATION, AnalyticsUtil.GaEventAction.MENU_ITEM , "HelpPage");
			break;
		default :
			// Reached for settings, about_ghasedak and about_ellarix; the activity receives the
			// resource id itself.
			messageListFragmentActivity.showStaticFragment(resId);
			break;
		}
	}
	
	private void showHelp()
	{
		Intent in = new Intent(mContext, HintFragmentActivity.class);
		mContext.startActivity(in);
	}
    
    private void showRemoveAdsDialog()
    {
    	AlertDialog dialog = new AlertDialog(mContext);
        dialog.setText(R.string.dialog_remove_ads);
        dialog.setSubmitText(R.string.dialog_remove_ads_submit);
        dialog.setCancelText(R.string.dialog_remove_ads_cancel);
        dialog.show();
        dialog.setOnDismissListener(new BaseDialog.OnDismissListener()
        {
			@Override
			public void onDismiss(Object object)
			{
				// The dismiss result is cast to Boolean, and only true starts the purchase flow.
				boolean isSubmited = (Boolean)object;
				
				if(isSubmited)
				{
					startRemoveAdsProcess();
				}
			}
		});
	}
    
    private void showDonateDialog()
    {
    	DonateDialog dialog = new DonateDialog(mContext);
    	dialog.setText(R.string.dialog_donate_text);
        dialog.show();
	}
    
    
    private void startRemoveAdsProcess()
    {
    	try
		{
			// The purchase flow needs mContext to be an Activity.
			IAPUtil.removeAdRequest((Activity) mContext, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info)
				{
					Logg.i("IN APP PURCHASE SUCCESSFULLY DONE now you are free of ads");
					// Rebuilding from the preference drops the remove-ads item once ads are off,
					// then the toast and the list refresh follow.
					populateAdapter();
					toast.showText(R.string.toast_adremove_successful);
					adapter.notifyDataSetChanged();
				}
			});
		}
    	catch (Exception e)
		{
			// Any exception from starting the purchase, including a failed Activity cast, opens
			// the Bazaar web page and shows a not-available toast.
			ActivityUtil.startBazaarWebPage(mContext);
			toast.showText(R.string.toast_bazaar_not_available);
		}
    	
    }
	
	private void populateAdapter()
	{
		// Cleared first, so repeated calls never duplicate items.
		adapter.clear();
		adapter.add(new LeftMenuItem(R.string.settings, R.drawable.ic_settings));
		adapter.add(new LeftMenuItem(R.string.send_to_friend, R.drawable.ic_send_to_friend));
		adapter.add(new LeftMenuItem(R.string.send_app, R.drawable.ic_send_app));
		adapter.add(new LeftMenuItem(R.string.other_apps, R.drawable.ic_other_apps));
		// The remove-ads item appears only while the stored preference says ads are on, so the
		// list holds eight or nine items.
		if (IAPUtil.getIsAdEnableFromPref(mContext))
			adapter.add(new LeftMenuItem(R.string.remove_ads, R.drawable.ic_remove_ads));
		adapter.add(new LeftMenuItem(R.string.support_us, R.drawable.ic_support_us));
		adapter.add(new LeftMenuItem(R.string.about_ghasedak, R.drawable.ic_about_ghasedak));
		adapter.add(new LeftMenuItem(R.string.about_ellarix, R.drawable.ic_about));
		adapter.add(new LeftMenuItem(R.string.setting_show_help, R.drawable.ic_question));
	}
    
    public void showSearchResult()
    {
		dismissCaller();
        // The trimmed text is read before the field is cleared; reversing the order would search
        // for an empty string.
        String searchText = mEtViewSearch.getText();        
        mEtViewSearch.cleanUpEditText();
        messageListFragmentActivity.showSearchResult(searchText);
		// The search text itself is sent as the analytics label.
		AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.CONTENT, AnalyticsUtil.GaEventAction.SEARCH , searchText);

    }
    
    private void dismissCaller()
	{
    	// The slide menu takes priority; with neither target set, nothing is dismissed.
    	if(menu != null)
    		menu.getSlideMenu().toggle();
    	else if(menuDismissListener != null)
    		menuDismissListener.onMenuDismiss();
	}

	private void initViews()
    {
        mListGeneralMenu=(ListView) findViewById(R.id.layout_left_menu_list);
        mLlSearchHolder=(LinearLayout) findViewById(R.id.layout_left_menu_ll_search_holder);
        
        // The search field is built in code and added into the holder rather than declared in the
        // XML.
        mEtViewSearch= new EditTextLayout(mContext);
        mLlSearchHolder.addView(mEtViewSearch);
        mEtViewSearch.setIcon(R.drawable.ic_search);
        mEtViewSearch.setSubmitText(R.string.search);
    }
    
    //************************************ INNER CLASSES ************************************
    
    private class onSearchSumbitListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The same non-empty check as the keyboard search path.
            if(mEtViewSearch.getText().length()>0)
            	showSearchResult();
        }
    }
}

/*
 * Shows a share picker with icons for the apps that CommonUtil.getShareableApps returns for a
 * share intent, spread across three columns. In message mode the intent carries the message text
 * and a clipboard entry comes first. Otherwise the intent shares the app itself. A click copies
 * the text or starts the chosen app, records the share on the message if there is one, and
 * dismisses the dialog. The static show methods set the mode flag before construction, because the
 * constructor reads it, and they keep the newest instance in a static field.
 */
package ir.ellarix.ghasedak.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.ui.layout.ShareMenuItemLayout;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareMenuDialog extends BaseDialog
{

	private LinearLayout mLLHolderCenter;
	private LinearLayout mLlHolderRight;
	private LinearLayout mLLHolderLeft;


	/**
	 * A click handler's position indexes this list. In message mode, index 0 holds the clipboard
	 * entry.
	 */
	private List<ResolveInfo> list = new ArrayList<ResolveInfo>();

	private Intent shareIntent;
	private Message   message;
	
	/**
	 * Holds the dialog most recently shown through the static methods. Click handlers dismiss this
	 * instance.
	 */
	private static ShareMenuDialog shareMenuDialog = null;
	
	/**
	 * This flag is static and read during construction, so it must be set before a dialog is
	 * built.
	 */
	private static boolean isSharingMessageMode = false;
	
	private class onShareItemClick implements View.OnClickListener
	{
		private int position;

		public onShareItemClick(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Position 0 means the clipboard only in message mode; otherwise it is a real app.
			if (isSharingMessageMode && position == 0)
				copyToClipBoard();
			else
				shareText();
			
			if (message != null)
				increaseShareCount();
			shareMenuDialog.dismiss();
		}

		private void increaseShareCount()
		{
			try
			{
				if(isSharingMessageMode && position ==0)
					message.share(mContext, "ClipBoard");
				else
					message.share(mContext, "" + list.get(position).activityInfo.loadLabel(mContext.getPackageManager()));
			} catch (IOException e)
			{}
		}

		private void shareText()
		{
			try
			{
				// Pointing the intent at one exact activity opens that app directly, with no
				// system chooser.
				ComponentName name = new ComponentName(list.get(position).activityInfo.applicationInfo.packageName, list.get(position).activityInfo.name);
				shareIntent.setComponent(name);
				mContext.startActivity(shareIntent);
			} catch (Exception e)
			{}
		}

		@SuppressLint("NewApi")
		private void copyToClipBoard()
		{
			// From Honeycomb on, the ClipData API is used; older versions use the text-only
			// clipboard service.
			if (CompatibilityUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			{
				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(res.getString(R.string.app_name_fa) , message.getText());
				clipboard.setPrimaryClip(clip);
			}
			else
			{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(message.getText());
			}
			toast.showText(R.string.toast_copied_to_clipboard);
		}
	}

	public ShareMenuDialog(Context context, Message message)
	{
		super(context, R.style.TransparentDialog);

		setContentView(R.layout.dialog_share_menu);
		initViews();
		this.message = message;
		if (message != null)
			shareIntent = CommonUtil.getTextShareIntent(message.getText());
		else
			shareIntent = CommonUtil.getAppShareIntent(mContext);
		list = CommonUtil.getShareableApps(mContext, shareIntent);
		// Filtering happens before the clipboard entry is added, because that entry has no
		// activityInfo to compare.
		removeGhasedakApp();
		if(isSharingMessageMode)
			list.add(0, getClipBoardResoveInfo() );
		populateShareViews();
	}

	private void removeGhasedakApp()
	{
		String packageName = CommonUtil.getAppPackageName(mContext);
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).activityInfo.applicationInfo.packageName.equals(packageName))
				list.remove(i--);
	}

	private ResolveInfo getClipBoardResoveInfo()
	{
		ResolveInfo resInfo = new ResolveInfo();
		resInfo.icon = R.drawable.ic_clipboard;
		resInfo.labelRes = R.string.copy_to_clipboard;
		return resInfo;
	}

	private void populateShareViews()
	{
		for (int i = 0; i < list.size(); i++)
		{
			ShareMenuItemLayout item = getItem(i);
			// Items are dealt in turn across the columns: items 0, 3 and 6 go to the centre, 1 and
			// 4 to the right, and 2 and 5 to the left.
			switch (i % 3)
			{
				case 0:
					mLLHolderCenter.addView(item);
					break;
				case 1:
					mLlHolderRight.addView(item);
					break;
				case 2:
					mLLHolderLeft.addView(item);
					break;
			}
		}
	}

	private ShareMenuItemLayout getItem(int i)
	{
		ShareMenuItemLayout item = new ShareMenuItemLayout(mContext);
		item.setOnClickListener(new onShareItemClick(i));
		if(isSharingMessageMode && i==0)
			item.setIconDrawable(res.getDrawable(list.get(i).icon));
		else
			item.setIconDrawable(list.get(i).loadIcon(mContext.getPackageManager()));
		return item;
	}

	private void initViews()
	{
		mLLHolderCenter = (LinearLayout) findViewById(R.id.dialog_share_menu_ll_holder_center);
		mLlHolderRight = (LinearLayout) findViewById(R.id.dialog_share_menu_ll_holder_right);
		mLLHolderLeft = (LinearLayout) findViewById(R.id.dialog_share_menu_ll_holder_left);
	}

	private int getColumnCount()
	{
		int width = res.getDrawable(R.drawable.hexa_menu).getIntrinsicWidth();
		int screenWidth = sizeUtil.getScreenWidth();
		int count = screenWidth / width;
		// Counts how many hexagon icons fit across the screen, minus two. For example, a 1080 px
		// screen and a 120 px icon give 9 - 2 = 7.
		return count - 2;
	}
	
	public static void showTextShareDialog(Context context, Message message)
	{
		isSharingMessageMode = true;
		shareMenuDialog = new ShareMenuDialog(context, message);
		shareMenuDialog.show();
	}
	
	public static void showAppShareDialog(Context context)
	{
		isSharingMessageMode = false;
		shareMenuDialog = new ShareMenuDialog(context, null);
		shareMenuDialog.show();
	}
	
	public static void setOnDialogDismiss(DialogInterface.OnDismissListener onDismissListener)
	{
		// Applies only to the dialog shown most recently, and does nothing if none has been
		// created.
		if(shareMenuDialog != null)
			shareMenuDialog.setOnDismissListener(onDismissListener);
	}

}

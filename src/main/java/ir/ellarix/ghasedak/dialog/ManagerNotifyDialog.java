/*
 * Shows a manager notice, either a system message or a new-version announcement with its version
 * name, followed by the changelog. A single button opens the item's download link in an app the
 * user chooses. The cancel button is always hidden. The send button is hidden when the link is
 * null, empty or the text "null".
 */
package ir.ellarix.ghasedak.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.ellarix.ghasedakfree.R;
import ir.ellarix.shenasa.ManagerNotifyItem;

public class ManagerNotifyDialog extends AlertDialog implements View.OnClickListener
{
	private String	link;
	
	
	public ManagerNotifyDialog(Context context, ManagerNotifyItem item)
	{
		super(context);
		link = item.getDownloadLink();
		
		if (item.getDownloadLink() == null || item.getDownloadLink().length() == 0 || item.getDownloadLink().equals("null"))
			mBtnSend.setVisibility(View.GONE);
		else
			mBtnSend.setOnClickListener(this);

		if (item.isSystemMessage())
		{
			mTvText.setText(res.getString(R.string.manager_notify_title));
			mBtnSend.setText(res.getString(R.string.manager_notify_btn_touch));
		} else
		{
			mTvText.setText(res.getString(R.string.manager_notify_new_ver_title) + "(" + item.getVersionName() +")");
			mBtnSend.setText(res.getString(R.string.manager_notify_btn_download));
		}
		// Appends the changelog below the title, separated by a blank line.
		mTvText.setText(mTvText.getText() + "\n\n" + item.getChangelogs());
		mBtnCancel.setVisibility(View.GONE);
		mBtnSend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The dialog closes on any click, before the clicked view is checked.
		dismiss();
		switch (v.getId())
		{
		case R.id.dialog_alert_btn_send:
		{
			Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// createChooser makes the user pick the app that opens the link.
			mContext.startActivity(Intent.createChooser(intentLink, ""));
		}
		}
	}
}

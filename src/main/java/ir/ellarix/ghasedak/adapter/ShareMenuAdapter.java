/*
 * Fills a share dialog with the apps that can handle a share intent and launches the one the user
 * taps. If there is a message, the intent carries its text; otherwise it shares the app itself.
 * The constructor adds the resolved activities as the adapter's items. Each row shows the app icon
 * over a background tinted by position and plays a staggered fade and rotate animation. A tap
 * points the shared intent at that activity, records the share on the message if there is one, and
 * dismisses the dialog.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.ellarix.ghasedak.dialog.ShareMenuDialog;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareMenuAdapter extends BaseArrayAdapter<ResolveInfo> {

    private ShareMenuDialog shareMenuDialog;
	private Message message;
    /**
     * One intent serves every row, and each tap sets its component before starting it.
     */
    private Intent shareIntent;

    public ShareMenuAdapter(Context context, Message message, ShareMenuDialog shareMenuDialog) {
		super(context, R.layout.dialog_share_menu_row, new ArrayList<ResolveInfo>());
        this.shareMenuDialog = shareMenuDialog;
		this.message = message;

        if (message != null) {
            this.shareIntent = CommonUtil.getTextShareIntent(message.getText());
        } else
            this.shareIntent = CommonUtil.getAppShareIntent(mContext);
		// This runs after shareIntent is set, because the app query depends on it.
		getShareList();
	}

	private void getShareList() {

        List<ResolveInfo> list = CommonUtil.getShareableApps(mContext, shareIntent);

        for (int i = 0; i < list.size(); i++) {
			add(list.get(i));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.dialog_share_menu_row, null);
			initViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.imgIcon.setImageDrawable(getItem(position).loadIcon(mContext.getPackageManager()));

		convertView.startAnimation(getAnimation(convertView, position));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                shareText();

				if (message != null)
                    increaseShareCount();

				shareMenuDialog.dismiss();

			}

            private void increaseShareCount() {
                try {
                    // The tapped activity's label is converted to a String and passed as the share
                    // target name.
                    message.share(mContext, "" + getItem(position).activityInfo.loadLabel(mContext.getPackageManager()));
                } catch (IOException e) {}
            }

            private void shareText() {
                try{
                    // The component is built from the tapped activity's package and class name,
                    // which makes the intent explicit so it goes straight to that app.
                    ComponentName name = new ComponentName(getItem(position).activityInfo.applicationInfo.packageName, getItem(position).activityInfo.name);
                    shareIntent.setComponent(name);
                    mContext.startActivity(shareIntent);
                }catch(Exception e){}
            }
		});

		setHolderImageColor(holder.imgHolder, position);

		return convertView;
	}

	private void setHolderImageColor(ImageView imgHolder, int position) {
		Drawable dr = imgHolder.getDrawable();
		// mutate() gives this view its own drawable state, so the multiply tint does not spread to
		// other uses of the same resource; Theme supplies the color for each position.
		dr.mutate().setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.MULTIPLY);
		imgHolder.setImageDrawable(dr);
	}

	private Animation getAnimation(View view, int position) {

		AnimationSet animSet = new AnimationSet(true);

		// Animation for fading
		AlphaAnimation animFade = new AlphaAnimation(0, 1);
		animFade.setDuration(300);
		// Each row starts 40 ms after the one above it, so row 3 waits 120 ms; then both
		// animations run for 300 ms.
		animFade.setStartOffset(position * 40);
		animSet.addAnimation(animFade);

		// Animation for rotating
		RotateAnimation animRotate = new RotateAnimation(20.0f, 0.0f, view.getWidth(), view.getHeight());
		animRotate.setDuration(300);
		animRotate.setStartOffset(position * 40);
		animSet.addAnimation(animRotate);

		return animSet;
	}

	private void initViews(View convertView, Holder holder) {
		holder.imgIcon = (ImageView) convertView.findViewById(R.id.share_menu_row_img);
		holder.imgHolder = (ImageView) convertView.findViewById(R.id.share_menu_row_img_holder);
		holder.rlHolder = (RelativeLayout) convertView.findViewById(R.id.share_menu_row_rl_holder);

		// Animations
		holder.animComeIn = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_income_set);
	}

	public class Holder {
		ImageView imgHolder, imgIcon;
		Animation animComeIn;
		RelativeLayout rlHolder;
	}
}

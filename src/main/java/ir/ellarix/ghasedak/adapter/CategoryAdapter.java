/*
 * Binds Category items to category rows. Each getView call sets the title, tints the bar, hexagon
 * and icon with a theme color chosen by position, restarts the hexagon rotation and picks one
 * status sign. A priced, unbought category gets a lock. Otherwise, when the category has new
 * messages, a refresh sign with a count appears. Tapping that sign starts MessageDownloaderService
 * for the category behind a LoadingDialog. When the dialog is dismissed, counts are reloaded with
 * Category.load and the list is redrawn. The all-categories row shows a rounded sum of the free
 * categories' counts.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.dialog.LoadingDialog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.model.listeners.BitmapGotListener;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseArrayAdapter<Category> {

	public CategoryAdapter(Context context, List<Category> listCategory) {

		super(context, R.layout.layout_category_row, listCategory);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a row is inflated only when none is passed in, and its Holder is kept
		// as the view tag so later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.layout_category_row, null);

			holder.initViews(convertView);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvTitle.setText(getItem(position).getName());
		setRowColor(position, holder.rlColorfullBar);
		setHexaColor(position, holder.imgHexa);

		// The animation is cleared before starting it so a recycled row restarts the rotation from
		// the beginning.
		holder.rlHexaHolder.clearAnimation();
		holder.rlHexaHolder.startAnimation(holder.animHexaRotate);

		// The lock takes precedence: a priced category that is not purchased shows the lock even
		// when it has new messages.
		if (getItem(position).getPrices() > 0 && !getItem(position).isPurchesed()) {
			showLockIconSign(holder, position);

		} else if (getItem(position).getNewCount() > 0) {
			showUpdateAvailableIconSign(holder, position);

		} else {
			hideUpdateSign(holder);

		}

		setIcon(position, holder);

		return convertView;
	}

	private void hideUpdateSign(Holder holder) {
		holder.imgStatus.setVisibility(View.GONE);
		holder.tvMsgNumber.setVisibility(View.GONE);
		holder.rlStatusHolder.setOnClickListener(null);
	}

	private void showUpdateAvailableIconSign(Holder holder, int position) {
		String newCountString;

		// The all-categories row shows an aggregate of the other rows instead of its own count.
		if (getItem(position).isAllCategory()) {
			int newCount = calculateAllCategoryNewCount(holder);

			// calculateAllCategoryNewCount has already hidden the sign in this case, so returning
			// early leaves it hidden.
			if (newCount < 1) return;
			// The plus sign marks the figure as rounded by calculateAllCategoryNewCount.
			newCountString = "+" + newCount;

		} else {
			newCountString = getItem(position).getNewCount() + "";

		}

		holder.imgStatus.setImageResource(R.drawable.ic_refresh);
		holder.tvMsgNumber.setText(newCountString);

		holder.imgStatus.setVisibility(View.VISIBLE);
		holder.tvMsgNumber.setVisibility(View.VISIBLE);

		holder.rlStatusHolder.setOnClickListener(new onUpdateSignClickListener(holder, position));

	}

	/**
	 * Sums newCount over free categories (price 0) other than the all-categories row; priced
	 * categories are left out whether bought or not. As a side effect, a total below 1 hides the
	 * sign on the given holder.
	 */
	private int calculateAllCategoryNewCount(Holder holder) {
		int countAll = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getPrices() == 0 && !getItem(i).isAllCategory()) {
				countAll += getItem(i).getNewCount();
			}

		}

		if (countAll < 1) {
			hideUpdateSign(holder);
		} else if (countAll >= 10) {
			// round down to the leading digit, e.g. 347 -> 300
			int zeroCount = 0;
			// The first loop strips digits and counts them, and the second puts back that many
			// zeros: 347 becomes 3 with zeroCount 2, then 300.
			while (countAll >= 10) {
				countAll /= 10;
				zeroCount++;
			}

			while (zeroCount > 0) {
				countAll *= 10;
				zeroCount--;
			}

		} else {
			// Totals from 1 to 9 become 1, so a total of 7 is displayed as "+1".
			countAll = 1;

		}
		return countAll;
	}

	/**
	 * The number text is emptied but left visible, and the status area loses its listener and
	 * clickability. setOnClickListener in showUpdateAvailableIconSign makes it clickable again
	 * when a recycled row needs the refresh sign.
	 */
	private void showLockIconSign(Holder holder, int position) {
		holder.imgStatus.setImageResource(R.drawable.ic_lock);
		holder.tvMsgNumber.setText("");

		holder.imgStatus.setVisibility(View.VISIBLE);
		holder.tvMsgNumber.setVisibility(View.VISIBLE);
		holder.rlStatusHolder.setOnClickListener(null);

		holder.rlStatusHolder.setFocusable(false);
		holder.rlStatusHolder.setClickable(false);
	}

	/**
	 * Hides the sign and zeroes this row's count. For the all-categories row, every item's count
	 * is zeroed and the list is redrawn.
	 */
	private void updateStatus(Holder holder, int position) {

		holder.imgStatus.setVisibility(View.GONE);
		holder.tvMsgNumber.setVisibility(View.GONE);
		getItem(position).setNewCount(0);

		if (getItem(position).isAllCategory()) {
			updateAllStatus();
		}
	}


	private void updateAllStatus() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setNewCount(0);
		}
		notifyDataSetChanged();
	}

	/**
	 * The category id travels as the "category_id" extra; the refresh sign's click handler calls
	 * this with its row's id.
	 */
	public void startDownloadCateogryService(int categoryId) {
		Intent nintent = new Intent(mContext, MessageDownloaderService.class);
		nintent.putExtra("category_id", categoryId);
		mContext.startService(nintent);
	}

	/**
	 * The old image is cleared first so a recycled row does not show the previous category's icon
	 * while the new one loads.
	 */
	private void setIcon(final int position, final Holder holder) {
		holder.imgIcon.setImageBitmap(null);
		holder.imgIcon.setImageResource(0);

		// Position 0 gets the built-in all-categories icon, so the all-categories item is expected
		// first in the list; other rows load a bitmap through Category.getDrawable.
		if (position == 0) {
			Drawable dr = res.getDrawable(R.drawable.ic_all_categories);
            dr.setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.SRC_IN);

			holder.imgIcon.setImageDrawable(dr);

		} else {
			// The URL is stored as the tag before the asynchronous load. The callback draws only
			// when the tag still matches, so a row rebound to another category in the meantime
			// keeps its new icon.
			holder.imgIcon.setTag(getItem(position).getDrawableInternetPath());

			getItem(position).getDrawable(mContext, new BitmapGotListener() {

				@Override
				public void onSuccess(Bitmap bitmap, String url) {
					String tagUrl = (String) holder.imgIcon.getTag();

					if (tagUrl.equals(url)) {
                        Drawable dr = new BitmapDrawable(mContext.getResources(), bitmap);
                        dr.setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.SRC_IN);
                        holder.imgIcon.setImageDrawable(dr);
					}

				}
			});
		}

	}

	private void setRowColor(int position, RelativeLayout rlColorfullBar) {
		// mutate() gives this row its own drawable state, so the color filter does not tint the
		// instance other rows share.
		StateListDrawable drawable = (StateListDrawable) res.getDrawable(R.drawable.category_bar_selector).mutate();
        
        drawable.setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.MULTIPLY);
        rlColorfullBar.setBackgroundDrawable(drawable);
	}

	private void setHexaColor(int position, ImageView imgHexa) {
		LayerDrawable layerDrawable = (LayerDrawable) res.getDrawable(R.drawable.category_colorfull_hexa);
		
		// Only the layer with this id is tinted; the other layers keep their colors.
		Drawable drColorfull = layerDrawable.findDrawableByLayerId(R.id.actionbar_hexa_changable_color);
		drColorfull.mutate().setColorFilter(Theme.getColorInList(mContext, position), PorterDuff.Mode.MULTIPLY);
		imgHexa.setImageDrawable(layerDrawable);
	}

	/**
	 * Click handler for the refresh sign, bound to one row's holder and position when the row is
	 * bound.
	 */
	private class onUpdateSignClickListener implements View.OnClickListener {

		private int position;
		private Holder holder;

		public onUpdateSignClickListener(Holder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			// Locked categories are checked again here, so a tap never downloads a priced,
			// unbought category.
			if (getItem(position).getPrices() > 0 && !getItem(position).isPurchesed()) {
				// this category is not availble
			} else {
				startDownloading();
			}
		}

		public void startDownloading() {
			// The analytics value is up-count minus down-count for the category, sent with the
			// label CAT_ followed by its id.
			int newCount = getItem(position).getTotalCountUp() - getItem(position).getTotalCountDown();
			String label = "CAT_" + getItem(position).getId();
			AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.CONTENT, AnalyticsUtil.GaEventAction.UPDATE, label, newCount);

			startDownloadCateogryService(getItem(position).getId());
			holder.imgStatus.startAnimation(holder.animHexaRotate);

			final LoadingDialog dialog = new LoadingDialog(mContext);
			dialog.show();
			// The dismiss result is cast to LoadingDialog.DownloadResult. Every outcome reloads
			// the counts, but only COMPLETE first clears this row's count and shows the success
			// toast.
			dialog.setOnDismissListener(new BaseDialog.OnDismissListener() {

				@Override
				public void onDismiss(Object result) {
					switch ((LoadingDialog.DownloadResult) result) {
					case COMPLETE:
						updateStatus(holder, position);
						toast.showText(R.string.toast_msg_download_successfull);
						updateAllNewCount();
						break;

					case INCOMPLETE:
						updateAllNewCount();
						break;

					case FAILED:
						toast.showText(R.string.toast_msg_download_failed);
						updateAllNewCount();
						break;

					}
				}

			});

		}

		/**
		 * Copies each stored category's newCount onto the list item with the same id, then
		 * redraws. Items with no matching id keep their current count.
		 */
		protected void updateAllNewCount() {
			ArrayList<Category> cats = Category.load(mContext);
			for (Category category : cats) {
				for (int i = 0; i < getCount(); i++) {
					if (category.getId() == getItem(i).getId()) {
						getItem(i).setNewCount(category.getNewCount());
					}
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row views found once in initViews, plus a rotation animation loaded separately for
	 * each holder.
	 */
	private class Holder {
		private ImageView imgHexa, imgIcon, imgStatus;
		private RelativeLayout rlHexaHolder, rlColorfullBar, rl, rlStatusHolder;
		private TextView tvTitle, tvMsgNumber;
		private Animation animHexaRotate;

		private void initViews(View convertView) {
			imgHexa = (ImageView) convertView.findViewById(R.id.layout_category_row_img_hexa);
			tvTitle = (TextView) convertView.findViewById(R.id.layout_category_row_tv_title);
			imgStatus = (ImageView) convertView.findViewById(R.id.layout_category_row_img_status);
			rlColorfullBar = (RelativeLayout) convertView.findViewById(R.id.layout_category_row_rl_colorfull);
			rlStatusHolder = (RelativeLayout) convertView.findViewById(R.id.layout_category_row_rl_status_holder);
			rl = (RelativeLayout) convertView.findViewById(R.id.lll);

			imgIcon = (ImageView) convertView.findViewById(R.id.layout_category_row_img_cat_icon);
			tvMsgNumber = (TextView) convertView.findViewById(R.id.layout_category_row_tv_msg_number);

			tvTitle.setTypeface(Font.getCategoryFont(mContext));

			animHexaRotate = AnimationUtils.loadAnimation(mContext, R.anim.category_hexa_rotate);

			tvMsgNumber.setTypeface(Font.getCategoryFont(mContext));

			rlHexaHolder = (RelativeLayout) convertView.findViewById(R.id.layout_category_row_rl_hexa_holder);
		}

	}

}

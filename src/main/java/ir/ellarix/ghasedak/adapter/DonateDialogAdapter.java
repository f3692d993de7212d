/*
 * Shows donate options as single-choice rows, each a title with a radio button; the list starts
 * empty and the caller fills it. Checking a radio, or tapping its title, records the position and
 * SKU type and redraws. On the redraw only the recorded row is checked again; getSelectedSKUType
 * returns that choice.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.ellarix.ghasedak.dialog.DonateDialog;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;

public class DonateDialogAdapter extends BaseArrayAdapter<DonateDialog.DonateItem> {

	/**
	 * -1 means nothing is selected, so no row matches it in getView.
	 */
	private int selectedPosition = -1;
	private IAPUtil.SKUType selectedSKUType = null;
	
	public DonateDialogAdapter(Context context) {
		super(context, R.layout.dialog_feedback_row, new ArrayList<DonateDialog.DonateItem>());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.dialog_feedback_row, null);
			
			initViews(convertView, holder);
			convertView.setTag(holder);
			
			// The fixed block_height is applied only when a row is inflated; recycled rows keep
			// it.
			setConvertViewHeight(convertView);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvTitle.setText(getItem(position).getTitle());

		// The check state is derived from selectedPosition on each bind, so a recycled row does
		// not keep another row's check.
		if (selectedPosition == position) {
			holder.radioState.setChecked(true);
		} else {
			holder.radioState.setChecked(false);
		}

		final Holder h = holder;
		final int pos = position;
		
		holder.tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				h.radioState.setChecked(true);
			}
		});
		
		holder.radioState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecks are ignored; the redraw after a check unchecks every other row.
				if (isChecked) {
					selectedSKUType = getItem(pos).getSkuType();

					selectedPosition = pos;
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	private void setConvertViewHeight(View convertView) {
		int blockHeight = res.getDimensionPixelSize(R.dimen.block_height);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, blockHeight);
		convertView.setLayoutParams(params);
	}

	/**
	 * Null until a row has been checked.
	 */
	public IAPUtil.SKUType getSelectedSKUType() {
		return selectedSKUType;
	}

	private void initViews(View convertView, Holder holder) {
		holder.radioState = (RadioButton) convertView.findViewById(R.id.dialog_feedback_row_radio_select_state);
		holder.tvTitle = (TextView) convertView.findViewById(R.id.dialog_feedback_row_tv_title);
		holder.tvTitle.setTypeface(Font.getDefaultFont(mContext));

	}

	private class Holder {
		TextView tvTitle;
		RadioButton radioState;
	}

}

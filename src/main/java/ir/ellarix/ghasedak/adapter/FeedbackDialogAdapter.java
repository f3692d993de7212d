/*
 * Lists feedback categories as single-choice radio rows; the list starts empty and the caller
 * fills it. Checking a radio, or tapping its title, records the position and the category, then
 * redraws so only that row stays checked. getSelectedCategory returns the recorded category.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;

public class FeedbackDialogAdapter extends BaseArrayAdapter<FeedbackCategory> {

	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	private FeedbackCategory selectedCategory = null;

	public FeedbackDialogAdapter(Context context) {
		super(context, R.layout.dialog_feedback_row, new ArrayList<FeedbackCategory>());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.dialog_feedback_row, null);

			initViews(convertView, holder);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvTitle.setText(getItem(position).getName());

		// The 68dp height, converted by sizeUtil, is set on every bind, not only when a row is
		// inflated.
		setHeigth(convertView);

		// The old listener is removed before setChecked, so restoring a recycled row's state
		// cannot fire a listener holding the previous row's position and change the selection.
		holder.radioSelectState.setOnCheckedChangeListener(null);
		if (selectedPosition == position) {
			holder.radioSelectState.setChecked(true);
		} else {
			holder.radioSelectState.setChecked(false);
		}

		final int pos = position;
		final Holder h = holder;
		holder.tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				h.radioSelectState.setChecked(true);
			}
		});

		holder.radioSelectState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecks are ignored; notifyDataSetChanged rebinds every row and unchecks the
				// others.
				if (isChecked) {
					selectedPosition = pos;
					selectedCategory = getItem(pos);
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}


	private void setHeigth(View convertView) {
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, sizeUtil.getRootPxFromDp(68f)));
	}

	/**
	 * Only the category is set, not selectedPosition, so the radio rows do not reflect a value set
	 * here until a row is checked.
	 */
	public void setSelectedCategory(FeedbackCategory selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public FeedbackCategory getSelectedCategory() {
		return selectedCategory;
	}

	private void initViews(View view, Holder holder) {
		holder.tvTitle = (TextView) view.findViewById(R.id.dialog_feedback_row_tv_title);
		holder.radioSelectState = (RadioButton) view.findViewById(R.id.dialog_feedback_row_radio_select_state);
		holder.tvTitle.setTypeface(Font.getDefaultFont(mContext));

	}

	private class Holder {
		TextView tvTitle;
		RadioButton radioSelectState;

	}
}

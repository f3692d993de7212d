/*
 * Lists message texts with a checkbox each, keeping the selection on the MessageItem rather than
 * in the view. Tapping the text toggles the checkbox. Any check change writes back to the item and
 * redraws. getSelectedMsgList then collects the checked items in list order. Items are made with
 * newMessageItemInstance, because MessageItem is an inner class that needs an adapter instance.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;
import java.util.List;

public class FetchMsgAdapter extends BaseArrayAdapter<FetchMsgAdapter.MessageItem> {

	public FetchMsgAdapter(Context context) {
		super(context, R.layout.fragment_fetch_msg_row, new ArrayList<MessageItem>());

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logg.i("GHZ", "getView "+ getItem(position));
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.fragment_fetch_msg_row, null);

			initViews(convertView, holder);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvText.setText(getItem(position).getText());
		// The listener is cleared before setChecked, so restoring this item's state on a recycled
		// row does not write into the item bound to it earlier.
		holder.chkSelectState.setOnCheckedChangeListener(null);
		holder.chkSelectState.setChecked(getItem(position).isSelected());

		final Holder h = holder;
		holder.tvText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				h.chkSelectState.setChecked(!h.chkSelectState.isChecked());
			}
		});

		// Each bind attaches a new listener holding the current position, so a check always
		// updates the item now shown in the row.
		holder.chkSelectState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getItem(position).setSelected(isChecked);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Builds a new list holding the same item objects in adapter order; it is empty when nothing
	 * is checked.
	 */
	public List<MessageItem> getSelectedMsgList() {
		List<MessageItem> list = new ArrayList<MessageItem>();

		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).isSelected()) {
				list.add(getItem(i));
			}
		}

		return list;

	}

	private class Holder {
		private TextView tvText;
		private CheckBox chkSelectState;
	}
	
	private void initViews(View convertView, Holder holder) {
		holder.tvText = (TextView) convertView.findViewById(R.id.fetch_msg_row_tv_title);
		holder.chkSelectState = (CheckBox) convertView.findViewById(R.id.fetch_msg_row_chk_select_state);
		holder.tvText.setTypeface(Font.getDefaultFont(mContext));
	}

	public MessageItem newMessageItemInstance(boolean isSelected, String text) {
		return new MessageItem(isSelected, text);
	}

	/**
	 * Both the public fields and the accessors read the same state; the checkbox listener writes
	 * it through setSelected.
	 */
	public class MessageItem {
		public boolean isSelected;
		public String text;

		public MessageItem(boolean isSelected, String text) {
			this.isSelected = isSelected;
			this.text = text;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public String getText() {
			return text;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

	}

}

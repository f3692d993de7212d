/*
 * Lists font choices as rows, each with a sample title drawn in that font and size and a radio
 * button that saves the choice. Checking a radio stores that FontType through AppSetting and calls
 * notifyDataSetChanged, which rebuilds every row so that only the saved font shows as checked. The
 * comparison in getView expects AppSetting.getFont to return the saved font's ordinal. The list
 * starts empty, and callers add the FontType items.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.Font.FontType;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;

public class SettingsFontAdapter extends BaseArrayAdapter<FontType> {
    public SettingsFontAdapter(Context context) {
        super(context, R.layout.fragment_settings_row, new ArrayList<FontType>());
    }



    private class Holder {
        private TextView tvTitle;
        private RadioButton radioItem;

        public void initViews(View view) {

            tvTitle = (TextView) view.findViewById(R.id.fragment_settings_row_tv_font);
            radioItem = (RadioButton) view.findViewById(R.id.fragment_settings_row_radio_font);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is ignored, so listeners bound to
        // another position are never carried over.
        final Holder viewHolder = new Holder();
        convertView = inflater.inflate(R.layout.fragment_settings_row, null);
        viewHolder.initViews(convertView);

        viewHolder.tvTitle.setTypeface(Font.getFont(mContext, getItem(position)));
        viewHolder.tvTitle.setTextSize(Font.getMessageTextSize(mContext, getItem(position)));

        // The checked state is set before the listener is attached, so this first setChecked
        // cannot write the setting back.
        if(getItem(position).ordinal() == AppSetting.getFont(mContext)) {
            viewHolder.radioItem.setChecked(true);
        }else {
            viewHolder.radioItem.setChecked(false);
        }

        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title checks the radio, which runs the listener below; a radio that
                // is already checked does not fire it again.
                viewHolder.radioItem.setChecked(true);
            }
        });

        viewHolder.radioItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AppSetting.setFont(mContext, getItem(position));
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }
}

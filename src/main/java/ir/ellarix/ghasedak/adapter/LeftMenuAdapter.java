/*
 * Renders left-menu items as single text rows and reuses recycled rows through a view holder. The
 * adapter starts with an empty list, which callers fill later.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ellarix.ghasedak.model.entity.LeftMenuItem;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseArrayAdapter<LeftMenuItem> {

    public LeftMenuAdapter(Context context) {
        super(context, R.layout.layout_left_menu_row, new ArrayList<LeftMenuItem>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when none is recycled, and the typeface is applied once at that
        // point because recycled rows keep it.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.layout_left_menu_row, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.layout_left_menu_row_tv_title);
            holder.tvTitle.setTypeface(Font.getDefaultFont(mContext));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LeftMenuItem item = getItem(position);
        // A title string takes priority over the string resource id, so each item must carry at
        // least one of the two.
        if (item.getTitle() != null)
            holder.tvTitle.setText(item.getTitle());
        else
            holder.tvTitle.setText(item.getTextResId());
        // persian menu: icon on the right of the text
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getIconResId(), 0);

        return convertView;
    }

    private class Holder {
        TextView tvTitle;
    }
}

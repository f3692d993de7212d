/*
 * Binds conversation entries to chat-style list rows that show each entry's text and its timestamp
 * as a Persian date. getView reuses rows through a Holder kept as the view's tag. setCommentType
 * then reads the entry's numeric type and picks user or admin styling, which sets the icon, bubble
 * background, date alignment and icon gravity. Entries that are not Feedback instances always get
 * the admin styling.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ellarix.feedback.Conversation;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.PersianUtil;
import ir.ellarix.ghasedakfree.R;

import java.util.List;

public class RightMenuAdapter extends BaseArrayAdapter<Conversation> {

    public RightMenuAdapter(Context context, List<Conversation> objects) {
        super(context, R.layout.layout_right_menu_row, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Typefaces are applied only when a row is first inflated; a recycled row keeps them, so
        // later calls set only content and styling.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.layout_right_menu_row, null);
            holder.mImgUserType = (ImageView) convertView.findViewById(R.id.layout_right_menu_row_img_user_type);
            holder.TvComment = (TextView) convertView.findViewById(R.id.layout_right_menu_row_tv_comment);
            holder.tvDate = (TextView) convertView.findViewById(R.id.layout_right_menu_row_tv_date);
            holder.llCommentHolder = (LinearLayout) convertView.findViewById(R.id.layout_right_menu_row_ll_comment_holder);
            holder.tvDate.setTypeface(Font.getDefaultFont(mContext));
            holder.TvComment.setTypeface(Font.getDefaultFont(mContext));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.TvComment.setText(getItem(position).getText());
        holder.tvDate.setText(PersianUtil.convertTimestamp2PersianDate(getItem(position).getTimestamp()));

        setCommentType(position, holder);

        return convertView;
    }





    /**
     * Only the ordinal of User is read in this file, and it is shifted by one to match the stored
     * type value.
     */
    public enum CommentType{
        User, ADMIN
    }




    private class Holder{

        private ImageView mImgUserType;
        private TextView TvComment, tvDate;
        private LinearLayout llCommentHolder;

    }



    private void setCommentType(int position, Holder holder) {

        // -1 matches neither user case, so plain Conversation items fall through to the admin
        // branch.
        int type = -1;
        if (getItem(position) instanceof Feedback)
            type = ((Feedback) getItem(position)).getType();

        // New LayoutParams are built on each call, so a recycled row never keeps the icon gravity
        // of the item it showed before.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // User.ordinal() is 0, so types 1 and 999 get user styling; type 2 or the default -1
        // selects the admin branch.
        if(type == CommentType.User.ordinal()+1 || type == 999) { // comment type is user

            holder.tvDate.setGravity(Gravity.RIGHT);
            holder.mImgUserType.setImageResource(R.drawable.ic_user);
            paramIcon.gravity = Gravity.LEFT;
            holder.llCommentHolder.setBackgroundResource(R.drawable.bg_cmnt_user);

        }else {
            holder.tvDate.setGravity(Gravity.LEFT);
            holder.mImgUserType.setImageResource(R.drawable.ic_admin);
            holder.llCommentHolder.setBackgroundResource(R.drawable.bg_cmnt_admin);
            paramIcon.gravity = Gravity.RIGHT;
        }

        holder.mImgUserType.setLayoutParams(paramIcon);
        holder.llCommentHolder.setLayoutParams(params);

    }
}

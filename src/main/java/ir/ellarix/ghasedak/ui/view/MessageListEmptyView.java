/*
 * Wraps the empty-list holder and its text inside a supplied view, giving the text the default
 * font once at construction. getView returns the holder, while setText and setOnClickListener act
 * only on the text view, so the listener is attached to the text and not to the holder.
 */
package ir.ellarix.ghasedak.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class MessageListEmptyView extends BaseView {

	private TextView mTvText;
	private View  view;
	private RelativeLayout mLlHolder;

	public MessageListEmptyView(Activity activity, View view) {
		super(activity);
		this.view = view;
		initViews();
		
	}

	private void initViews() {
		mTvText = (TextView) view.findViewById(R.id.fragment_message_list_tv_emty_list_view);
		mLlHolder = (RelativeLayout) view.findViewById(R.id.fragment_message_list_ll_empty_list_view);
		mTvText.setTypeface(Font.getDefaultFont(activity));
	}

	public void setText(int textResId) {
		mTvText.setText(textResId);
		
	}
	
	public View getView() {
		return mLlHolder;
		
	}

	public void setOnClickListener(OnClickListener listener) {
		mTvText.setOnClickListener(listener);
	}

}

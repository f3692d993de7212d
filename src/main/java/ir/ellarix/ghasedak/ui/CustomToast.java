/*
 * A Toast with a custom inflated layout: one title TextView inside a RelativeLayout, with 16sp
 * text in the category font. Gravity.FILL stretches the toast across the screen. On tablets the
 * inner panel is instead sized to half the screen width and the block_height dimension, and
 * centered. Each showText overload sets the text and the duration (LENGTH_SHORT when none is
 * given), then shows the toast at once.
 */
package ir.ellarix.ghasedak.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.ellarix.ghasedak.util.CompatibilityUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.SizeUtil;
import ir.ellarix.ghasedakfree.R;

@SuppressWarnings({"unused", "deprecation"})
public class CustomToast extends Toast
{
	
    private Context mContext;
    private LayoutInflater inflater;
    private TextView mTvText;
    private View view;
    private RelativeLayout mRlParent;

    

    @SuppressWarnings("deprecation")
    public CustomToast(Context context)
    {

	super(context);
	mContext = context;
	inflater = LayoutInflater.from(context);
	// Inflated with no parent, so the root's XML layout params are not applied. The view must
	// exist before initViews looks up its children.
	view = inflater.inflate(R.layout.toast_custom, null);
	setView(view);
	setGravity(Gravity.FILL, 0, 0);
	initViews();
    }

    private void initViews()
    {
		mTvText = (TextView) view.findViewById(R.id.toast_custom_tv_title);
		mRlParent = (RelativeLayout) view.findViewById(R.id.toast_custom_rl_parent);
		mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTvText.setTypeface(Font.getCategoryFont(mContext));
		
		SizeUtil su = new SizeUtil(mContext);
		
		if(CompatibilityUtil.isTablet(mContext))
		{
			// On a 1280px-wide tablet screen the panel becomes 640px wide. Phones keep the layout
			// params from the XML.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(su.getScreenWidth()/2 , mContext.getResources().getDimensionPixelSize(R.dimen.block_height));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mRlParent.setLayoutParams(params);
		}
	}


	public void showText(int textResId, int duration)
	{
		mTvText.setText(textResId);
		setDuration(duration);
		show();
	}
	
	public void showText(String text, int duration)
	{
		mTvText.setText(text);
		setDuration(duration);
		show();
	}
	
	public void showText(int textResId)
	{
		mTvText.setText(textResId);
		setDuration(LENGTH_SHORT);
		show();
	}
	
	public void showText(String text)
	{
		mTvText.setText(text);
		setDuration(LENGTH_SHORT);
		show();
	}
}

/*
 * An input row that combines an EditText, a submit TextView with an optional icon, and a counter
 * of characters left before Message.MESSAGE_LENGHT_LIMIT. The constructor inflates into itself,
 * binds the views, then wires the keyboard: gaining focus shows the soft keyboard and losing it
 * hides it. getText returns trimmed text, and the counter also counts the trimmed length, so
 * surrounding spaces never count against the limit. Callers set the hint, icon, submit text,
 * counter visibility, shadow side and click handling through setters.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class EditTextLayout extends BaseLayout implements View.OnFocusChangeListener
{
    
    private EditText mEtText;
    private TextView mTvSubmit;
    private TextView mTvCounter;
    private LinearLayout mLlHolder;
    /**
     * Must be set before the focus listener is attached, because onFocusChange uses it.
     */
    private final InputMethodManager imm;

    /**
     * Picks the drawable that frames the holder: TOP gives the top shadow, and any other value
     * gives the bottom one.
     */
    public enum ShadowDirection
    {   
        TOP, BOTTOM
    }

    public EditTextLayout(Context context)
    {
        super(context);
        inflater.inflate(R.layout.layout_edit_text, this);
        initViews();
        imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mEtText.setOnFocusChangeListener(this);
    }

    private void initViews()
    {
        mEtText = (EditText) findViewById(R.id.layout_edit_text_et_text);
        mTvSubmit= (TextView) findViewById(R.id.layout_edit_text_tv_submit);
        mTvCounter= (TextView) findViewById(R.id.layout_edit_text_tv_counter);
        mLlHolder = (LinearLayout) findViewById(R.id.layout_edit_text_ll_holder);
        mTvSubmit.setTypeface(Font.getDefaultFont(mContext));
        mEtText.setTypeface(Font.getDefaultFont(mContext));
        mTvCounter.setTypeface(Font.getDefaultFont(mContext));
        mEtText.setText("");
        // The field starts empty, so the counter starts at the full limit.
        mTvCounter.setText(String.valueOf(Message.MESSAGE_LENGHT_LIMIT));
        
        mEtText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // characters left before reaching the length limit
                int countDownCounter = Message.MESSAGE_LENGHT_LIMIT - mEtText.getText().toString().trim().length();
                mTvCounter.setText(String.valueOf(countDownCounter));
                if(countDownCounter<0)
                	mTvCounter.setTextColor(getResources().getColor(R.color.edit_text_error));
                else
                	mTvCounter.setTextColor(getResources().getColor(R.color.edit_text_hint));
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }
            
            @Override
            public void afterTextChanged(Editable s)
            {}
        });
    }

    /**
     * This goes through the TextWatcher, so the counter updates too; the same holds for
     * cleanUpEditText.
     */
    public void setText(String text)
    {
        mEtText.setText(text);
    }
    
    public void setHint(int textResId)
    {
        mEtText.setHint(textResId);
    }
    
    public void setIcon(int resId)
    {
        mTvSubmit.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
    
    public void setSubmitText(int textResId)
    {
        mTvSubmit.setText(textResId);
    }

    public String getText()
    {
        return mEtText.getText().toString().trim();
    }
    
    public EditText getEditText()
    {
		return mEtText;
	}

    public void setShadowDirection(ShadowDirection direction)
    {
        if(direction == ShadowDirection.TOP)
            mLlHolder.setBackgroundResource(R.drawable.edit_text_layer_list_top_shadow);
        else
            mLlHolder.setBackgroundResource(R.drawable.edit_text_layer_list_bot_shadow);
        // The background is swapped first, then 14 dp of vertical padding is set on both sides.
        // Setting a background resource can replace the padding, so this order keeps it.
        setPadding();
    }
    
    private void setPadding()
    {
        mLlHolder.setPadding(0, sizeUtil.getRootPxFromDp(14), 0, sizeUtil.getRootPxFromDp(14));
    }

    /**
     * Handles taps on the submit text only; the keyboard action is not covered here.
     */
    public void setonSubmitClickListener(OnClickListener onClickListener)
    {
        mTvSubmit.setOnClickListener(onClickListener);
    }
    
    public void cleanUpEditText() {
        mEtText.setText("");
    }
    
    public void setCounterVisibility(boolean visibility)
    {
        // Uses GONE, so a hidden counter takes up no space.
        mTvCounter.setVisibility(visibility? View.VISIBLE : View.GONE);
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
            // SHOW_IMPLICIT and HIDE_NOT_ALWAYS are the non-forced variants, so the system may
            // decline the request.
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
        else 
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
	}
    
}

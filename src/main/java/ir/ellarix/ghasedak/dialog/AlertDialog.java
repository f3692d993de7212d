/*
 * Shows a two-button confirmation dialog with a message. Callers can replace the text and both
 * button labels after construction. Either button closes the dialog and reports the choice to its
 * OnDismissListener as a Boolean.
 */
package ir.ellarix.ghasedak.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

public class AlertDialog extends BaseDialog implements View.OnClickListener {

    protected TextView mTvText;
    protected Button mBtnCancel, mBtnSend;

    public AlertDialog(Context context) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_alert);

        // Views must be looked up before the click listeners are attached below, since both steps
        // use the button fields.
        initViews();

        mBtnCancel.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    public void setText(int textResId) {
        mTvText.setText(textResId);
    }

    public void setStringText(String text) {
        mTvText.setText(text);
    }

    private void initViews() {

        mBtnCancel = (Button) findViewById(R.id.dialog_alert_btn_cancel);
        mBtnSend = (Button) findViewById(R.id.dialog_alert_btn_send);
        mTvText = (TextView) findViewById(R.id.dialog_alert_tv_text);

        mBtnCancel.setTypeface(Font.getCategoryFont(mContext));
        mBtnSend.setTypeface(Font.getCategoryFont(mContext));
        mTvText.setTypeface(Font.getDefaultFont(mContext));

    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed first; then the listener gets true for the send button and false
        // for cancel. Closing by touching outside reports nothing through this listener.
        dismiss();

        switch (v.getId()) {
            case R.id.dialog_alert_btn_cancel:
                if (onDismissListener != null)
                    onDismissListener.onDismiss(false);
                break;

            case R.id.dialog_alert_btn_send:
                if (onDismissListener != null)
                    onDismissListener.onDismiss(true);
                break;

            default:
                break;
        }

    }

    public void setSubmitText(int textResId) {
        mBtnSend.setText(textResId);
    }

    public void setCancelText(int textResId) {
        mBtnCancel.setText(textResId);
    }
}

/*
 * Lets the user pick a feedback category and hands it back through the dialog's OnDismissListener.
 * The list holds a built-in SMS entry with id 999, followed by the categories from
 * FeedbackCategory.load. The window height then grows by one category_bar block per entry, plus
 * one more block. A progress header is attached before the adapter is set and removed once the
 * categories are added, all inside the constructor. Sending with nothing selected shows a toast
 * and keeps the dialog open.
 */
package ir.ellarix.ghasedak.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.ghasedak.adapter.FeedbackDialogAdapter;
import ir.ellarix.ghasedak.ui.layout.ProgressbarLayout;
import ir.ellarix.ghasedak.ui.view.FormPatternView;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;

public class FeedbackDialog extends BaseDialog implements View.OnClickListener {

    private ListView mListCategory;
    private FeedbackDialogAdapter adapter;
    private Button mBtnSend;
    private ProgressbarLayout mProgressLayout;
    private FormPatternView mFormPatternView;

    public FeedbackDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_feedback);

        initViews();

        adapter = new FeedbackDialogAdapter(mContext);
        // The header goes in before setAdapter, which older ListView versions require for header
        // views.
        mListCategory.addHeaderView(mProgressLayout);
        mListCategory.setAdapter(adapter);

        mBtnSend.setOnClickListener(this);

        // Two blocks serve as a default height; configDialog replaces it with the real height once
        // population ends.
        setDefaultHeight();

        populateAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_feedback_btn_send:
                sendBackSelectedCategory();
                break;
            default:
                break;
        }
    }

    private void sendBackSelectedCategory() {
        if (adapter.getSelectedCategory() == null)
            toast.showText(R.string.toast_no_item_selected);
        else {
            if (onDismissListener != null)
                onDismissListener.onDismiss(adapter.getSelectedCategory());

            dismiss();
        }
    }

    private void setDefaultHeight() {

        int blockHeight = res.getDrawable(R.drawable.category_bar).getIntrinsicHeight();
        int height = blockHeight * 2;
        setDialogHeight(height);
    }

    private void populateAdapter() {
        mListCategory.removeHeaderView(mProgressLayout);

        FeedbackCategory smsCat = new FeedbackCategory();
        // The SMS entry is added before loading, so it is first even when loading fails.
        smsCat.setId(999);
        smsCat.setName(res.getString(R.string.sms));

        adapter.add(smsCat);

        try {
            ArrayList<FeedbackCategory> categories = FeedbackCategory.load(mContext);
            for (FeedbackCategory cat : categories) {
                adapter.add(cat);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        configDialog();
    }

    // One block per category plus one extra block
    protected void configDialog() {

        int count = adapter.getCount();

        int blockHeight = res.getDrawable(R.drawable.category_bar).getIntrinsicHeight();

        // For example, SMS plus three loaded categories gives a count of 4 and a height of five
        // blocks.
        int height = blockHeight * count;
        height += blockHeight;

        setDialogHeight(height);
    }

    private void setDialogHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        // Keeps the resized window centered on screen.
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void initViews() {

        mListCategory = (ListView) findViewById(R.id.dialog_feedback_list);
        mBtnSend = (Button) findViewById(R.id.dialog_feedback_btn_send);
        mFormPatternView = new FormPatternView((Activity) mContext, this);

        mBtnSend.setTypeface(Font.getCategoryFont(mContext));

        mProgressLayout = new ProgressbarLayout(mContext);
    }

}

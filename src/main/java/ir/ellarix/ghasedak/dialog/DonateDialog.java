/*
 * Offers three donation amounts in a list and starts an in-app purchase for the chosen one. It
 * reuses the feedback dialog layout, relabels its button, adds a header text view that setText
 * fills, and sizes the window to five blocks. Pressing the button with nothing selected shows a
 * toast; otherwise the purchase request starts and the dialog closes. The context must be an
 * Activity, because it is cast for the pattern view and for the purchase request.
 */
package ir.ellarix.ghasedak.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.adapter.DonateDialogAdapter;
import ir.ellarix.ghasedak.ui.view.FormPatternView;
import ir.ellarix.ghasedak.util.ActivityUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.IAPUtil.SKUType;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

public class DonateDialog extends BaseDialog implements View.OnClickListener {

    private ListView mList;
    private TextView mTvHeader;
    private DonateDialogAdapter adapter;
    private Button mBtnPay;
    private FormPatternView mFormPatternView;

    public DonateDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_feedback);

        initViews();
        // The window height is fixed at five times the block_height dimension, whatever the number
        // of items.
        setDialogHeight();

        adapter = new DonateDialogAdapter(mContext);
        mList.setAdapter(adapter);
        populateAdapter();

        mBtnPay.setOnClickListener(this);
    }

    private void setDialogHeight() {
        int blockHiight = res.getDimensionPixelSize(R.dimen.block_height);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = blockHiight * 5;

        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialog_feedback_btn_send:

                if (adapter.getSelectedSKUType() == null)
                    toast.showText(R.string.toast_no_item_selected);
                else {

                    startDonateProcess();

                    // The dialog closes right after the request starts; the purchase result
                    // arrives later through the callback, which shows its toast through this
                    // dialog's toast helper.
                    dismiss();
                }

                break;

            default:
                break;

        }
    }

    private void startDonateProcess() {

        try {

            // Any exception here, a failed Activity cast included, opens a web page through
            // ActivityUtil and shows the unavailable toast.
            IAPUtil.donationRequest((Activity) mContext, adapter.getSelectedSKUType(), new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Logg.i("IN APP PURCHASE SUCCESSFULLY DONE now donated to us");
                    toast.showText(R.string.toast_donation_successful, Toast.LENGTH_LONG);
                }

            });

        } catch (Exception e) {
            ActivityUtil.startBazaarWebPage(mContext);
            toast.showText(R.string.toast_bazaar_not_available);
        }

    }

    private void populateAdapter() {
        // Items are added in the order of the three SKU types, so list position follows SKU order.
        adapter.add(new DonateItem(res.getString(R.string.donate_2000), SKUType.DONATION_1));
        adapter.add(new DonateItem(res.getString(R.string.donate_5000), SKUType.DONATION_2));
        adapter.add(new DonateItem(res.getString(R.string.donate_10000), SKUType.DONATION_3));
    }

    private void initViews() {

        mList = (ListView) findViewById(R.id.dialog_feedback_list);
        mBtnPay = (Button) findViewById(R.id.dialog_feedback_btn_send);
        mBtnPay.setText(R.string.dialog_donation);

        mFormPatternView = new FormPatternView((Activity) mContext, this);

        mBtnPay.setTypeface(Font.getCategoryFont(mContext));

        mTvHeader = new TextView(mContext);
        // The header gets 30 dp of side padding and a third of that on top; if 30 dp is 90 px, the
        // top padding is 30 px, and integer division drops any remainder.
        int padding=sizeUtil.getRootPxFromDp(30);
        mTvHeader.setPadding(padding, padding/3, padding, 0);
        mTvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTvHeader.setTypeface(Font.getDefaultFont(mContext));

        // The header is added before the constructor calls setAdapter, which older ListView
        // versions require for header views.
        mList.addHeaderView(mTvHeader);

    }

    public class DonateItem {

        public String title;
        public SKUType skuType;

        public DonateItem(String title, SKUType skuType) {
            this.title = title;
            this.skuType = skuType;
        }

        public SKUType getSkuType() {
            return skuType;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Sets only the header text; call it after construction, once mTvHeader exists.
     */
    public void setText(int textResId) {
        mTvHeader.setText(textResId);
    }
}

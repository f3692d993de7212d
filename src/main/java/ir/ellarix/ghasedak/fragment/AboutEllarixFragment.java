/*
 * Builds an about screen. onCreateView inflates the layout into the inherited view field.
 * initViews then builds a FormPatternView over that root, looks up seven text views and gives each
 * either the category or the default typeface from Font. consumeAll asynchronously queries the
 * in-app purchase inventory through the shared IabHelper from IAPUtil, consumes the first owned
 * purchase it finds, and logs when that succeeds.
 */
package ir.ellarix.ghasedak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Inventory;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.ui.view.FormPatternView;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedakfree.R;

public class AboutEllarixFragment extends BaseFragment {

	private TextView		mTvEllarix1;

	private TextView		mTvEllarix2;

	private TextView		mTvEllarix3;

	private TextView		mTvGeraph1;

	private TextView		mTvGeraph2;

	private TextView		mTvGeraph3;

	private TextView		mTvGeraph4;

	private FormPatternView	mFormPatternView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root element's layout attributes are
		// not resolved against a container. The result goes into BaseFragment's view field, which
		// initViews reads.
		view = (ViewGroup) inflater.inflate(R.layout.fragment_about_ellarix, null);
		// This must run after view is assigned, since every lookup goes through it.
		initViews();
		return view;
	}

	private void initViews() {
		mFormPatternView = new FormPatternView(getActivity(), view);
		mTvGeraph1 = (TextView) view.findViewById(R.id.activity_about_us_tv_graph_1);
		mTvGeraph2 = (TextView) view.findViewById(R.id.activity_about_us_tv_graph_2);
		mTvGeraph3 = (TextView) view.findViewById(R.id.activity_about_us_tv_graph_3);
		mTvGeraph4 = (TextView) view.findViewById(R.id.activity_about_us_tv_graph_4);

		mTvEllarix1 = (TextView) view.findViewById(R.id.activity_about_us_tv_ellarix_1);
		mTvEllarix2 = (TextView) view.findViewById(R.id.activity_about_us_tv_ellarix_2);
		mTvEllarix3 = (TextView) view.findViewById(R.id.activity_about_us_tv_ellarix_3);

		// mContext was set in BaseFragment.onCreate, which runs before onCreateView, so Font
		// receives a live context here.
		mTvGeraph1.setTypeface(Font.getCategoryFont(mContext));
		mTvGeraph2.setTypeface(Font.getDefaultFont(mContext));
		mTvGeraph3.setTypeface(Font.getCategoryFont(mContext));
		mTvGeraph4.setTypeface(Font.getDefaultFont(mContext));

		mTvEllarix1.setTypeface(Font.getCategoryFont(mContext));
		mTvEllarix2.setTypeface(Font.getCategoryFont(mContext));
		mTvEllarix3.setTypeface(Font.getDefaultFont(mContext));
	}

	private void consumeAll() {
		// consume the first owned purchase
		IAPUtil.getIabHelper().queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				// A null or empty inventory is skipped. Only index 0 is consumed, so each call
				// removes at most one purchase.
				if (inventory != null && !inventory.getAllPurchases().isEmpty()) {
					IAPUtil.getIabHelper().consumeAsync(inventory.getAllPurchases().get(0),
							new IabHelper.OnConsumeFinishedListener() {

						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							// A failed consume is dropped silently; only success is logged.
							if (result.isSuccess()) {
								Logg.i("Purchase CONSUMED. Congratulating user.");
							}
						}
					});
				}
			}
		});
	}

}

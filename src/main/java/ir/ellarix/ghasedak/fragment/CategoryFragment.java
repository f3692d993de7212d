/*
 * Lists the content categories and routes taps on them. A free or already bought category opens
 * its message list in the host activity, while a paid, unbought one starts a purchase flow. The
 * list is rebuilt from Category.load on every resume. The first visible row is saved on pause into
 * a static field and restored after the reload, so the scroll position survives leaving and
 * returning.
 */
package ir.ellarix.ghasedak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.activity.BaseMessageListFragmentActivity;
import ir.ellarix.ghasedak.adapter.CategoryAdapter;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.ui.handler.StepScrollHandler;
import ir.ellarix.ghasedakfree.R;

import java.util.List;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView				mListCategory;

	private List<Category>			listCategory;

	private CategoryAdapter		adapter;

	/**
	 * Static, so the saved row is shared by every instance and outlives a recreated fragment
	 * within the process.
	 */
	public static int				LIST_LOCATION	= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_category, null);
		initViews();
		StepScrollHandler.handleScroll(mListCategory);
		mListCategory.setOnItemClickListener(this);
		return view;
	}

	private View getFakeListViewFooter() {
		LinearLayout ll = new LinearLayout(mContext);
		// Ten dp converted to pixels gives a blank strip below the last row.
		int height = sizeUtil.getRootPxFromDp(10);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return ll;

	}

	/**
	 * opens the category's messages, or offers to buy it if it is a paid category not yet purchased
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A category needs buying only when its price is above zero and it is not yet marked
		// purchased. A price of 0 always opens the list.
		if (adapter.getItem(position).getPrices() > 0 && !adapter.getItem(position).isPurchesed()) {
			showBuyDialog(adapter.getItem(position));
		} else {
			((BaseMessageListFragmentActivity) messageListFragmentActivity).showMessageFragmentList(position,
					Message.MessageType.ALL);
		}
	}

	public void showBuyDialog(final Category category) {
		category.showBuyDialog(getActivity(), new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				// A missing result, a failure or an absent purchase leaves the category unchanged.
				if (result == null || !result.isSuccess() || info == null) {
					return;
				}
				// The flag is set on the adapter's own object, so notifyDataSetChanged redraws the
				// row as bought without a reload.
				category.setIsPurchesed(true);
				toast.showText(R.string.toast_package_have_baught);
				adapter.notifyDataSetChanged();

			}

		});
	}

	private void initViews() {
		mListCategory = (ListView) view.findViewById(R.id.activity_category_list);
	}

	private void loadList() {
		listCategory = Category.load(mContext);

		adapter = new CategoryAdapter(mContext, listCategory);
		// The footer is added only once; without this check, each resume would stack another
		// spacer under the list.
		if (mListCategory.getFooterViewsCount() == 0) {
			mListCategory.addFooterView(getFakeListViewFooter());
		}
		// A fresh adapter is set on each resume, replacing the previous one and its data.
		mListCategory.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is loaded before the location is restored, so setSelection acts on the new
		// adapter's rows.
		loadList();
		loadLocation();
	}

	private void saveLocation() {
		if (mListCategory != null) {
			LIST_LOCATION = mListCategory.getFirstVisiblePosition();
		}
	}

	private void loadLocation() {
		if (mListCategory != null) {
			mListCategory.setSelection(LIST_LOCATION);
		}
	}
}

/*
 * Shows a placeholder message list page. Its text asks the user to wait for messages, and it is
 * replaced by a no-network notice when NetUtil reports no connection.
 */
package ir.ellarix.ghasedak.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.ellarix.ghasedak.ui.view.MessageListEmptyView;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedakfree.R;

public class EmptyPageFragment extends BaseFragment {

	private MessageListEmptyView	mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.fragment_messgae_list, null);

		mEmptyView = new MessageListEmptyView(messageListFragmentActivity, view);
		mEmptyView.setText(R.string.empty_wait_for_receive);
		// The wait text is set first and is overwritten only when offline.
		if (!NetUtil.isConnected(mContext)) {
			mEmptyView.setText(R.string.empty_list_no_network);
		}
		return view;
	}

}

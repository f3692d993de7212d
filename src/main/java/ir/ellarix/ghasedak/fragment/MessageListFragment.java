/*
 * Shows the messages of one category, filtered by message type and optional search text, and keeps
 * an empty-list view whose text tracks loading, message type and whether the category still needs
 * buying. Arguments read in onCreate set the filter, and onCreateView wires the views and then
 * calls loadMessages. The adapter's load callback updates messageCount, which in turn picks the
 * empty text. When a paid category has not been bought, tapping the empty view opens the buy
 * dialog. A successful purchase of a category with new items starts the download service and shows
 * a loading dialog, and closing that dialog reloads the list.
 */
package ir.ellarix.ghasedak.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.ellarix.bazzar.inapppurchase.IabHelper;
import ir.ellarix.bazzar.inapppurchase.model.IabResult;
import ir.ellarix.bazzar.inapppurchase.model.Purchase;
import ir.ellarix.ghasedak.adapter.MessageListAdapter;
import ir.ellarix.ghasedak.dialog.BaseDialog;
import ir.ellarix.ghasedak.dialog.LoadingDialog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.entity.OnRecordsetLoad;
import ir.ellarix.ghasedak.service.MessageDownloaderService;
import ir.ellarix.ghasedak.ui.view.MessageListEmptyView;
import ir.ellarix.ghasedakfree.R;

import java.util.ArrayList;

public class MessageListFragment extends BaseFragment
{
    private int position;
    private int firstPosition;
    private ListView mListMessages;
    /**
     * -1 means no load has reported yet, so the empty view shows the waiting text instead of a "no
     * items" text.
     */
    private int messageCount = -1;
    private String searchText = null;
    private Category mCotegory;
    private MessageListAdapter mAdapter;
    private Message.MessageType messageType = null;
    private MessageListEmptyView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle, since getArguments() is dereferenced directly.
        position = getArguments().getInt("position");
        searchText = getArguments().getString("search_text");
        // Enum valueOf throws if "message_type" is missing or is not an exact constant name.
        messageType = Message.MessageType
                .valueOf(getArguments().getString("message_type"));
        firstPosition = getArguments().getInt("first_position");
        int categoryId = getArguments().getInt("category_id");
        // Later code calls getId() and getPrices() on this category, so the lookup must find one.
        mCotegory = Category.findCategory(mContext, categoryId);
    }

    public void loadMessages()
    {
        // A fresh adapter is built on every call, so a reload after a download replaces the old
        // one and its listener.
        mAdapter = new MessageListAdapter(mContext, position, messageType, searchText,
                mCotegory.getId());

        mAdapter.setOnDataLoadListener(new OnRecordsetLoad()
        {

            @Override
            public void onLoad(ArrayList<Message> messages, boolean isLastPage)
            {
                // Once a page reports, the empty text switches from waiting to the type-specific
                // text; an empty page gives size 0 and so a "no items" message.
                messageCount = messages.size();
                setProprateEmtptyViewMessage();
            }
        });

        // Posted to the list's message queue so the reset to row 0 runs after the list has
        // processed the new adapter.
        moveToHeadOfListView();

        // messageCount is not reset here, so on a reload the previous count's text stays until the
        // new adapter reports.
        setProprateEmtptyViewMessage();

        // Guarded because loadMessages runs again after downloads, and each addFooterView call
        // would add another spacer.
        if (mListMessages.getFooterViewsCount() == 0)
            mListMessages.addFooterView(getFakeListViewFooter());
        mListMessages.setEmptyView(mEmptyView.getView());
        mListMessages.setAdapter(mAdapter);
        mListMessages.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false leaves the touch to the ListView, so scrolling still works while
                // the adapter is flagged as updatable.
                mAdapter.setMessageUpdatable(true);
                return false;
            }
        });
    }

    protected void moveToHeadOfListView()
    {
        mListMessages.post(new Runnable()
        {
            @Override
            public void run()
            {
                mListMessages.setSelection(0);
                mListMessages.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_messgae_list, null);
        // Must come before loadMessages, which uses mListMessages and mEmptyView.
        initViews();
        loadMessages();
        return view;
    }

    private void setProprateEmtptyViewMessage()
    {
        int emptyTextResId;
        if (messageCount == -1)
        {
            emptyTextResId = R.string.empty_wait_for_loading;
        } else
        {
            if (messageType == Message.MessageType.NEW)
            {
                emptyTextResId = R.string.empty_list_no_new_item;
            } else if (messageType == Message.MessageType.LIKED)
            {
                emptyTextResId = R.string.empty_list_no_liked_item;
            } else if (messageType == Message.MessageType.SEARCH)
            {

                emptyTextResId = R.string.empty_list_no_match_found;
            } else
            {
                emptyTextResId = R.string.empty_list_no_item;
            }
        }

        // The premium case overrides any text chosen above, even the waiting text. For example, a
        // price of 5 on an unbought category shows the premium text and makes the empty view
        // clickable.
        if (mCotegory.getPrices() > 0
                && !mCotegory.isPurchesed())
        {
            emptyTextResId = R.string.empty_list_its_premium;
            mEmptyView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    showBuyDialog(mCotegory);
                }
            });
        } else
        {
            // Clears any earlier click handler, so a category bought since the last refresh no
            // longer opens the buy dialog.
            mEmptyView.setOnClickListener(null);
        }

        mEmptyView.setText(emptyTextResId);
    }

    private View getFakeListViewFooter()
    {
        LinearLayout ll = new LinearLayout(mContext);
        // The spacer is twice the category bar drawable's intrinsic height plus 3dp. For example,
        // a 40px drawable at 2x density gives 80 + 6 = 86px of empty space after the last row.
        int height = getResources().getDrawable(R.drawable.category_bar).getIntrinsicHeight() * 2;
        height += sizeUtil.getRootPxFromDp(3);// 3dp
        ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return ll;
    }

    private void initViews()
    {
        mListMessages = (ListView) view.findViewById(R.id.fragment_message_list_list);
        // The cast requires the hosting context to be an Activity.
        mEmptyView = new MessageListEmptyView((Activity) mContext, view);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Message.flushUpdates(mContext);
    }

    @Override
    public void onStop()
    {
        if (mAdapter != null)
        {
            // The adapter is null only if onStop runs before loadMessages has built it.
            mAdapter.sendAnalyticEvent();
        }
        super.onStop();
    }

    public void showBuyDialog(final Category category)
    {
        category.showBuyDialog(getActivity(), new IabHelper.OnIabPurchaseFinishedListener()
        {

            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info)
            {
                // A failed purchase, a null result or missing purchase info leaves the category
                // unchanged and shows no toast.
                if (result == null || !result.isSuccess() || info == null)
                {
                    return;
                }
                category.setIsPurchesed(true);
                toast.showText(R.string.toast_package_have_baught);
                // Downloading runs only when the category reports new items; otherwise the
                // purchase just marks it bought.
                if (category.getNewCount() > 0)
                {
                    startDownloadCateogryService(category.getId());
                }
            }
        });
    }

    public void startDownloadCateogryService(int categoryId)
    {
        Intent nintent = new Intent(mContext, MessageDownloaderService.class);
        nintent.putExtra("category_id", categoryId);
        mContext.startService(nintent);
        LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.show();
        dialog.setOnDismissListener(new BaseDialog.OnDismissListener()
        {

            @Override
            public void onDismiss(Object object)
            {
                // Results other than COMPLETE and FAILED show no toast, but the list is reloaded
                // in every case.
                switch ((LoadingDialog.DownloadResult) object)
                {
                    case COMPLETE:
                        toast.showText(R.string.toast_msg_download_successfull);
                        break;
                    case FAILED:
                        toast.showText(R.string.toast_msg_download_failed);
                        break;
                    default:
                        break;
                }
                loadMessages();
            }
        });
    }
}

/*
 * Pages message rows into a list and draws each row with its like count, share count, optional ad
 * and a tinted header. getView starts paging: binding the last row bumps currentMessagePage and
 * calls getMessageList, which loads either from local storage or from the network. The load
 * callbacks append rows and clear isInLoadingMode, so only one page load runs at a time. For the
 * ALL type, while updatable, bound rows ask for fresh like and share counts per stored page, and
 * the adapter itself receives the answer through onSuccess. Per-row touch listeners chain scale
 * animations and then like a message, open the share dialog or open the SMS app.
 */
package ir.ellarix.ghasedak.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ellarix.adservice.AdView;
import ir.ellarix.ghasedak.dialog.ShareMenuDialog;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.entity.OnRecordsetLoad;
import ir.ellarix.ghasedak.model.entity.Theme;
import ir.ellarix.ghasedak.model.listeners.OnMessageUpdatedListener;
import ir.ellarix.ghasedak.model.listeners.TopMessageGetListener;
import ir.ellarix.ghasedak.util.AnalyticsUtil;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Font;
import ir.ellarix.ghasedak.util.IAPUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.StringUtil;
import ir.ellarix.ghasedakfree.R;

import java.io.IOException;
import java.util.ArrayList;

public class MessageListAdapter extends BaseArrayAdapter<Message> implements OnMessageUpdatedListener {
    /**
     * Added to a message's last update time; a message is stale once CommonUtil.getPhpTimeStamp()
     * passes that sum. 1 * 24 * 60 * 60 gives 86400.
     */
    private static long MESSAGE_INFO_DEAD_LINE = 1 * 24 * 60 * 60;
    private Message.MessageType messageType;
    private String searchText;
    private Category category;
    private boolean needToShowAd = false;
    /**
     * Zero-based page index for local loads; the network load asks for this value plus one.
     */
    private int currentMessagePage = 0;
    /**
     * Set while a page request is in flight, so rebinding the last row does not start a second
     * load of the same page.
     */
    private boolean isInLoadingMode = false;
    /**
     * Set only by the offline load callback; once true, getView stops asking for more pages.
     */
    private boolean isLastPageVisited = false;
    private boolean isAdEnable = true;
    private int fragmentPosition;
    private int blockHeight;
    /**
     * Highest position bound so far; it only grows.
     */
    private int lastMessageScrolled = 0;
    private OnRecordsetLoad mMessageListLoadListener;
    /**
     * Position bound most recently, whether higher or lower. It decides the come-in animation and
     * is sent with the analytics event.
     */
    int mLastPosition = 0;
    private boolean mIsUpdatable = false;

    /**
     * Pages whose counts were already requested, so each page is asked for at most once while this
     * adapter exists.
     */
    ArrayList<Integer> downloadedPages = new ArrayList<>();

    public MessageListAdapter(Context context, int position, Message.MessageType messageType, String searchText, int categoryId) {
        super(context, R.layout.fragment_message_list_row, new ArrayList<Message>());
        fragmentPosition = position;
        this.messageType = messageType;
        this.searchText = searchText;
        // Must be resolved before getMessageList below, which reads this category's price and
        // purchase state.
        category = Category.findCategory(mContext, categoryId);
        // Starts the load of page 0, so the list fills without any call from outside.
        getMessageList();
        isAdEnable = IAPUtil.getIsAdEnableFromPref(mContext);
        // Ads appear only when the stored preference allows them and the category carries an ad
        // key.
        this.needToShowAd = isAdEnable && category.getAdKey() != null;
        blockHeight = res.getDimensionPixelSize(R.dimen.block_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (lastMessageScrolled < position) {
            lastMessageScrolled = position;
        }

        // Paging trigger: with 20 rows, binding position 19 moves to the next page and loads it.
        // The two flags keep repeated binds of row 19 from loading again while a load is pending
        // or after the end.
        if (position + 1 == getCount() && !isInLoadingMode && !isLastPageVisited) {
            isInLoadingMode = true;
            currentMessagePage++;
            getMessageList();
         }

        // Recycled rows reuse the Holder stored in the view's tag instead of looking up their
        // views again.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.fragment_message_list_row, null);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Only forward scrolling animates. Moving from position 5 to 6 plays the animation; moving
        // back from 6 to 5 does not.
        if (mLastPosition <= position) {
            convertView.startAnimation(holder.animComeIn);
        }
        mLastPosition = position;

        String bodyText = getItem(position).getText().trim();
        if (searchText != null)
            holder.tvText.setText(changeSearchedTextColor(bodyText));
        else
            holder.tvText.setText(bodyText);
        // Runs after setText because it reads the first character of the text now on screen.
        setTextGravity(holder.tvText);
        holder.tvShareCount.setText("" + getItem(position).getShareCount());
        updateLikeState(holder, position);

        setHeaderColor(holder.llHeader);
        Logg.i("is new " + getItem(position).isNew());
        // HOT and TRENDS rows never change the header's visibility and are never marked read. The
        // header shown reflects the new flag as it was before setRead runs below.
        if (messageType != Message.MessageType.HOT && messageType != Message.MessageType.TRENDS) {
            if (getItem(position).isNew())
                holder.llHeader.setVisibility(View.VISIBLE);
            else
                holder.llHeader.setVisibility(View.GONE);
            // A failure to store the read state is ignored, and the row still shows.
            try {
                getItem(position).setRead(mContext);
            } catch (IOException e) {
            }
        }

        if (needToShowAd)
            showAd(holder, position);
        // Fresh counts are fetched only for the ALL type, and only while setMessageUpdatable(true)
        // is in force.
        if (messageType == Message.MessageType.ALL) {
            if (mIsUpdatable) {
                updateMessageInfo(getItem(position));
            }
        }

        // Listeners are rebuilt on every bind because a recycled view now shows a different
        // position and message.
        holder.tvLike.setOnClickListener(new onLikeClick(holder, position));
        holder.tvShareCount.setOnTouchListener(new onShareCountTouch(holder, position));
        holder.imgShare.setOnTouchListener(new onShareImgTouch(holder, position, getItem(position)));
        convertView.setOnTouchListener(new onViewTouch(holder, convertView, position));
        // These listeners chain the like animation: the start scale leads to the finish scale,
        // which then starts the row's scale.
        holder.animLikeButtonStart.setAnimationListener(new onLikeButtonAnimStart(holder));
        holder.animLikeButtonFinish.setAnimationListener(new onLikeButtonAnimFinish(holder));

        return convertView;
    }

    /**
     * Turning updates off rebinds the visible rows at once. Turning them on only sets the flag, so
     * rows fetch counts the next time they are bound.
     */
    public void setMessageUpdatable(boolean isUpdatable) {

        if (!isUpdatable) {
            mIsUpdatable = isUpdatable;
            notifyDataSetChanged();
        } else
            mIsUpdatable = isUpdatable;

    }

    /**
     * Text starting with a character that StringUtil counts as English is aligned left; any other
     * text is aligned right.
     */
    private void setTextGravity(TextView tvText) {
        String firstChar = tvText.getText().toString().substring(0, 1);
        if (StringUtil.isEnglishString(firstChar))
            tvText.setGravity(Gravity.LEFT);
        else
            tvText.setGravity(Gravity.RIGHT);
    }

    /**
     * Views and animations for one row. Each holder loads its own Animation objects, so a listener
     * set on one row's animation does not fire for another row.
     */
    private class Holder {

        LinearLayout llHeader,llContainer, llAdsHolder;
        TextView tvText, tvLike, tvShareCount;
        ImageView imgShare;
        View view;
        private Animation animComeIn;
        private Animation animMsgItemStart, animMsgItemFinish, animLikeButtonStart, animLikeButtonFinish;

        private void initViews(View convertView) {
            view = convertView;
            llContainer = (LinearLayout) view.findViewById(R.id.fragment_message_list_row_ll_container);
            imgShare = (ImageView) view.findViewById(R.id.fragment_message_list_row_img_share);
            tvLike = (TextView) view.findViewById(R.id.fragment_message_list_row_tv_like);
            tvShareCount = (TextView) view.findViewById(R.id.fragment_message_list_row_tv_share_count);
            tvText = (TextView) view.findViewById(R.id.fragment_message_list_row_tv_text);
            llHeader = (LinearLayout) view.findViewById(R.id.fragment_message_list_row_ll_header);
            llAdsHolder = (LinearLayout) view.findViewById(R.id.fragment_message_list_row_rl_ads_holder);
            tvLike.setTypeface(Font.getDefaultFont(mContext));
            tvShareCount.setTypeface(Font.getDefaultFont(mContext));
            tvText.setTypeface(Font.getMessageFont(mContext));
            tvText.setLineSpacing(Font.getMessageLineSpacing(mContext), 1);
            tvText.setTextSize(Font.getMessageTextSize(mContext));
            animComeIn = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_income_set);
            animMsgItemStart = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_start_scale);
            animMsgItemFinish = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_finish_scale);
            animLikeButtonFinish = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_like_button_finish_scale);
            animLikeButtonStart = AnimationUtils.loadAnimation(mContext, R.anim.msg_item_like_button_start_scale);

        }
    }

    /**
     * Clears the previous ad first, because a recycled row would otherwise stack one more AdView
     * on each bind. The new ad is as wide as the screen and as tall as block_height.
     */
    private void showAd(Holder holder, int position) {
        holder.llAdsHolder.removeAllViews();
        AdView adview = new AdView(mContext, category.getAdKey(), position, sizeUtil.getScreenWidth(), blockHeight);
        holder.llAdsHolder.addView(adview);
    }

    /**
     * Loads nothing for a category with a positive price that has not been bought. HOT and TRENDS
     * use the network when a connection exists; every other type, and HOT or TRENDS offline, read
     * local storage.
     */
    private void getMessageList() {
        boolean isNetworkRequired;
        if (category.getPrices() <= 0 || category.isPurchesed())
        {
            if (messageType == Message.MessageType.HOT || messageType == Message.MessageType.TRENDS)
                isNetworkRequired = true;
            else
                isNetworkRequired = false;
            if (!NetUtil.isConnected(mContext) || !isNetworkRequired)
                updateMessageListOffline();
            else
                updateMessageListFromNet();

        }
    }


    /**
     * Reads page currentMessagePage from local storage in the background and reports back through
     * the callback.
     */
    private void updateMessageListOffline() {
        Message.loadAsync(mContext, category, currentMessagePage, messageType, searchText, new OnRecordsetLoad() {

            @Override
            public void onLoad(ArrayList<Message> messages, boolean isLastpage) {
                // A null result is treated as an empty page.
                if (messages == null)
                    messages = new ArrayList<>();

                // A page that is not the last is appended, the loading flag is cleared, the
                // outside listener is told and the list is redrawn.
                if (!isLastpage) {
                    for (Message m : messages)
                        add(m);
                    isInLoadingMode = false;
                    if (mMessageListLoadListener != null)
                        mMessageListLoadListener.onLoad(messages, isLastPageVisited);
                    notifyDataSetChanged();
                } else {
                    // Once the last page is reported, the flag blocks any further paging from
                    // getView.
                    isLastPageVisited = isLastpage;
                    if (mMessageListLoadListener != null)
                        mMessageListLoadListener.onLoad(messages, isLastPageVisited);
                }

            }
        });
    }


    /**
     * Uses the page stored in the message's first category entry. Example: lastUpdate 1000 plus
     * 86400 gives 87400, which is below a current time of 90000, so the page is stale.
     */
    private void updateMessageInfo(Message message) {
        Logg.startChornometter();
        int page = message.getCategory().get(0).getPage();
        boolean pageIsOld = message.getLastUpdate() + MESSAGE_INFO_DEAD_LINE < CommonUtil.getPhpTimeStamp();
        if (pageIsOld) {
            boolean found = false;
            for (Integer exPage : downloadedPages) {
                if (page == exPage) {
                    found = true;
                    break;
                }
            }
            // Gathers every loaded message on the same page, so one request refreshes all of them.
            ArrayList<Message> messages = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getCategory().get(0).getPage() == page)
                    messages.add(getItem(i));
            }
            // The page is recorded right after the request is sent, so other rows of that page
            // bound before the answer arrives send no second request.
            if (!found) {
                Message.updateMessagesInfo(mContext, category.getId(), page, messages, this);
                downloadedPages.add(page);
            }
            Logg.stopChornometter();
        }

    }


    /**
     * TRENDS loads only its first page. Later pages request nothing, and isInLoadingMode stays
     * set, so getView asks for no more. Page numbers sent to the network are one-based: page 0 is
     * sent as 1.
     */
    private void updateMessageListFromNet() {
        if (messageType != Message.MessageType.TRENDS || currentMessagePage == 0) {


            Message.getFromNet(mContext, category.getId(), messageType, currentMessagePage + 1, new TopMessageGetListener() {
                @Override
                public void onSuccess(ArrayList<Message> messages, int totalPage) {
                    // totalPage is not used; rows are appended in the order received.
                    for (Message m : messages)
                        add(m);
                    isInLoadingMode = false;
                }

                @Override
                public void onError(Throwable t) {
                    // the failed page is asked for again at the next scroll to the end
                    if (isInLoadingMode)
                        currentMessagePage--;
                    isInLoadingMode = false;
                }
            });


        }
    }

    /**
     * Wraps every exact, case-sensitive match in a red font tag, then parses the result as HTML.
     * Example: "good day" searched for "day" becomes "good <font color='#bb0000'>day</font>".
     * Markup already inside the text is parsed too.
     */
    private Spanned changeSearchedTextColor(String text) {
        text = text.replace(searchText, "<font color='#bb0000'>" + searchText + "</font>");
        return Html.fromHtml(text);
    }

    /**
     * Tints the right-hand compound drawable red for a liked message and white otherwise. mutate()
     * keeps the tint from spreading to other rows that share the same drawable.
     */
    private void changeHearthColor(Holder holder, boolean isLiked) {
        Drawable dr = holder.tvLike.getCompoundDrawables()[2];
        if (isLiked) {
            dr.mutate().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        } else {
            dr.mutate().setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        holder.tvLike.setCompoundDrawables(null, null, dr, null);
    }

    /**
     * Called when the share dialog closes, so the row shows any share counted while it was open.
     */
    public void updateShareCountState(Holder holder, int position) {
        holder.tvShareCount.setText("" + getItem(position).getShareCount());
    }

    /**
     * Negative counts are shown as 0.
     */
    private void updateLikeState(Holder holder, int position) {
        int likeCount = getItem(position).getLikeCount();
        if (likeCount < 0)
            likeCount = 0;
        holder.tvLike.setText(String.valueOf(likeCount));
        changeHearthColor(holder, getItem(position).isLiked());
    }

    /**
     * Tints a fresh, mutated copy of the header drawable with the theme color for this fragment's
     * position, so headers in other lists keep their own colors.
     */
    private void setHeaderColor(LinearLayout llHeader) {
        Drawable drawable = res.getDrawable(R.drawable.msg_item_header).mutate();
        drawable.setColorFilter(Theme.getColorInList(mContext, fragmentPosition), PorterDuff.Mode.MULTIPLY);
        llHeader.setBackgroundDrawable(drawable);
    }

    /**
     * Asks the message to like itself and redraws the row. If storing the like fails, the row is
     * not redrawn. The animation runs only when the message is liked after the call.
     */
    public void doLikeProcess(Holder holder, int position) {
        try {
            getItem(position).like(mContext);
            updateLikeState(holder, position);
        } catch (IOException e) {
        }
        if (getItem(position).isLiked()) {
            holder.tvLike.startAnimation(holder.animLikeButtonStart);
            // After the like-button scales finish, the row scales; this listener then plays the
            // row's finish scale and removes itself.
            holder.animMsgItemStart.setAnimationListener(new onMsgItemAnimStart(holder));
        }
    }

    private class onLikeClick implements View.OnClickListener {
        private int position;
        private Holder holder;

        public onLikeClick(Holder holder, int position) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            doLikeProcess(holder, position);

        }
    }

    /**
     * Scans only the last 50 rows for a match. With 120 rows it checks positions 70 to 119.
     * Changed counts are copied into the rows, all received counts are stored, and the list is
     * redrawn.
     */
    @Override
    public void onSuccess(ArrayList<Message> messages) {
        int startOffset = 0;
        if (getCount() > 50) {
            startOffset = getCount() - 50;
        }
        for (Message message : messages) {
            for (int i = startOffset; i < getCount(); i++) {
                if (getItem(i).getId() == message.getId()) {
                    if (message.getLikeCount() != getItem(i).getLikeCount() || message.getShareCount() != getItem(i).getShareCount()) {
                        getItem(i).setLikeCount(message.getLikeCount());
                        getItem(i).setShareCount(message.getShareCount());
                        Logg.i("updateAsync 1/activity   " + getItem(i).getId() + "  " + getItem(i).getLikeCount() + "  " + getItem(i).getShareCount());
                    }
                }
            }
        }
        Logg.i("updateAsync size  " + messages.size());
        Message.updateLikeAndShareAsync(mContext, messages);
        notifyDataSetChanged();

    }

    /**
     * A failed count update is only logged; the page stays in downloadedPages.
     */
    @Override
    public void onError(Throwable t) {
        Logg.i("shigf", "onError   " + t.getMessage());
        Logg.printStackTrace(t);
    }

    /**
     * Press and release logic. On press the row shrinks. If the finger lifts before the shrink
     * ends, the menu opens when the shrink ends; if the shrink ends first, the menu opens on lift.
     * A cancel restores the row without opening anything.
     */
    private class onShareCountTouch implements View.OnTouchListener, DialogInterface.OnDismissListener {
        private boolean isTouchReleased = false;
        private boolean isInTouchDownMode = false;
        private Holder holder;
        private int position;

        public onShareCountTouch(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchReleased = false;
                isInTouchDownMode = false;
                holder.llContainer.startAnimation(holder.animMsgItemStart);
                holder.animMsgItemStart.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (isTouchReleased) {
                            isInTouchDownMode = false;
                            holder.llContainer.startAnimation(holder.animMsgItemFinish);
                            showShareMenu();
                        } else {
                            isInTouchDownMode = true;
                        }
                        // Removes the listener so later runs of this shared animation, such as the
                        // one started by a like, do not open the menu.
                        holder.animMsgItemStart.setAnimationListener(null);
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchReleased = false;
                holder.llContainer.startAnimation(holder.animMsgItemFinish);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouchReleased = true;
                if (isInTouchDownMode) {
                    holder.llContainer.startAnimation(holder.animMsgItemFinish);
                    showShareMenu();
                }
            }

            // Consumes every event, so the view receives no click of its own.
            return true;
        }

        private void showShareMenu() {
            ShareMenuDialog.showTextShareDialog(mContext, getItem(position));
            // Registers this object to hear the dismiss, so the share count is refreshed after the
            // dialog closes.
            ShareMenuDialog.setOnDialogDismiss(this);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            updateShareCountState(holder, position);
        }
    }

    /**
     * Likes the message on a double tap anywhere on the row. onTouch consumes every event it
     * receives.
     */
    private class onViewTouch implements View.OnTouchListener {
        private GestureDetectorCompat gestureDetectorCompat;

        public onViewTouch(Holder holder, View convertView, int position) {
            gestureDetectorCompat = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    doLikeProcess(holder, position);
                    return super.onDoubleTap(e);
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetectorCompat.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Uses the same press and release logic as onShareCountTouch, but sends the text to the
     * default SMS app instead of opening the share menu.
     */
    private class onShareImgTouch implements View.OnTouchListener {
        private boolean isTouchReleased = false;
        private boolean isInTouchDownMode = false;
        private Holder holder;
        private int position;
        private Message message;

        public onShareImgTouch(Holder holder, int position, Message message) {
            this.holder = holder;
            this.position = position;
            this.message = message;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchReleased = false;
                isInTouchDownMode = false;
                holder.llContainer.startAnimation(holder.animMsgItemStart);
                holder.animMsgItemStart.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (isTouchReleased) {
                            isInTouchDownMode = false;
                            holder.llContainer.startAnimation(holder.animMsgItemFinish);
                            shareByDefaultSmsApp();
                        } else {
                            isInTouchDownMode = true;
                        }
                        holder.animMsgItemStart.setAnimationListener(null);
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouchReleased = false;
                holder.llContainer.startAnimation(holder.animMsgItemFinish);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouchReleased = true;
                if (isInTouchDownMode) {
                    holder.llContainer.startAnimation(holder.animMsgItemFinish);
                    shareByDefaultSmsApp();

                }
            }

            return true;
        }

        /**
         * If the SMS screen cannot be started, it returns without recording a share. Otherwise it
         * records a share under "SMS" on the message captured when the row was bound. Failures to
         * store that share are ignored.
         */
        public void shareByDefaultSmsApp() {
            try {
                mContext.startActivity(CommonUtil.getDefaultSmsIntent(getItem(position).getText()));
            } catch (Exception e) {
                return;
            }

            try {
                message.share(mContext,"SMS");
            } catch (IOException e) {

            }
        }
    }

    /**
     * When the like button's start scale ends, it plays the button's finish scale.
     */
    private class onLikeButtonAnimStart implements Animation.AnimationListener {
        private Holder holder;

        public onLikeButtonAnimStart(Holder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            holder.tvLike.startAnimation(holder.animLikeButtonFinish);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * When the like button's finish scale ends, it starts the row's scale. That animation is then
     * handled by onMsgItemAnimStart, which doLikeProcess attaches.
     */
    private class onLikeButtonAnimFinish implements Animation.AnimationListener {
        private Holder holder;

        public onLikeButtonAnimFinish(Holder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            holder.llContainer.startAnimation(holder.animMsgItemStart);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Plays the row's finish scale once the start scale ends, then removes itself from the shared
     * animation.
     */
    private class onMsgItemAnimStart implements Animation.AnimationListener {
        private Holder holder;

        public onMsgItemAnimStart(Holder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            holder.llContainer.startAnimation(holder.animMsgItemFinish);
            holder.animMsgItemStart.setAnimationListener(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Only offline loads report to this listener; network loads do not call it.
     */
    public void setOnDataLoadListener(OnRecordsetLoad foreignLoadListener) {
        mMessageListLoadListener = foreignLoadListener;
    }

    /**
     * Maps the message type to an analytics action; any other type returns without sending. The
     * value sent is mLastPosition + 1, so a last bind at position 9 sends 10.
     */
    public void sendAnalyticEvent() {
        AnalyticsUtil.GaEventAction gaEventAction = AnalyticsUtil.GaEventAction.VIEW_ALL;
        switch (messageType) {
            case ALL:
                gaEventAction = AnalyticsUtil.GaEventAction.VIEW_ALL;
                break;
            case HOT:
                gaEventAction = AnalyticsUtil.GaEventAction.VIEW_HOT;
                break;
            case TRENDS:
                gaEventAction = AnalyticsUtil.GaEventAction.VIEW_Trend;
                break;
            case NEW:
                gaEventAction = AnalyticsUtil.GaEventAction.VIEW_NEW;
                break;
            case LIKED:
                gaEventAction = AnalyticsUtil.GaEventAction.VIEW_LIKED;
                break;
            default:
                return;
        }

        AnalyticsUtil.sendEvent(mContext, AnalyticsUtil.GaEventCategory.CONTENT, gaEventAction, "CAT_" + category.getId(), mLastPosition + 1);
    }
}

/*
 * Downloads the message pages of one category from the network into the local database, resuming
 * from the category's stored last page. When no device id is stored, onStartCommand starts
 * SyncDatabaseService instead; otherwise it calls MessageDownloader.run directly rather than on a
 * new thread. For each page the downloader requests the page, inserts its messages, updates
 * category counters and last pages, and posts a progress event to the application's EventBus. It
 * then requests the next page from the success callback, until it passes the reported total. A
 * failed request is retried up to TOTAL_RETRY times with a one-second pause, and cancelAll sets a
 * shared flag that is checked before each request.
 */
package ir.ellarix.ghasedak.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import ir.ellarix.ghasedak.GlobalApplication;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.model.listeners.TopMessageGetListener;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.messageobjects.MessageDownloaderEvent;

import java.io.IOException;
import java.util.ArrayList;

public class MessageDownloaderService extends Service {

    /**
     * Number of retries allowed for one page; the budget is reset to this value after every
     * successful page.
     */
    private static int TOTAL_RETRY = 3;

    /**
     * Static so that cancelAll can reach a running downloader; each new MessageDownloader clears
     * it, so a cancel only affects the download already in progress.
     */
    private static boolean isCancelFromOutSide = false;

    private Context mContext;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mContext = this;

        // without a device id, sync first instead of downloading

        Bundle b = intent.getExtras();
        // Zero is used when there are no extras or no category_id, and it is passed to
        // Category.findCategory unchanged.
        int categoryId = 0;

        if (b != null)
            categoryId = b.getInt("category_id", 0);

        if (Setting.getDeviceId(this) == null) {

            Intent syncIntent = new Intent(this, SyncDatabaseService.class);
            startService(syncIntent);
            stopSelf();

        } else {

            MessageDownloader messageDownloader = new MessageDownloader(categoryId);
            messageDownloader.run();
        }

        // START_REDELIVER_INTENT makes the system restart the service with the same intent if its
        // process is killed before the service stops itself.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the shared flag; the downloader sees it at its next getMessages call and stops before
     * requesting another page.
     */
    public static void cancelAll() {
        isCancelFromOutSide = true;
    }

    class MessageDownloader implements Runnable {
        private int mCategoryId;
        /**
         * mTotalPage stays -1 until the first reply reports the total; mStartPage keeps this run's
         * first page so that progress can be reported relative to it.
         */
        private int mTotalPage, mCurrentPage, mStartPage;
        private int mRetryCount = TOTAL_RETRY;
        private Category mCategory;

        EventBus mEventBus = null;
        MessageDownloaderEvent mEvent = null;

        ArrayList<Category> categories = new ArrayList<Category>();

        public MessageDownloader(int categoryId) {
            isCancelFromOutSide = false;
            mCategoryId = categoryId;
            mCategory = Category.findCategory(mContext, categoryId);
            // A stored last page of -1 means nothing has been downloaded, so the run starts at
            // page 1; otherwise it restarts at the stored last page, which is fetched again.
            if (mCategory.getLastPage() == -1)
                mCurrentPage = 1;
            else
                mCurrentPage = mCategory.getLastPage();
            mTotalPage = -1;
            mStartPage = mCurrentPage;
            mEvent = new MessageDownloaderEvent();
            mEvent.categoryId = mCategory.getId();
            mEventBus = ((GlobalApplication) mContext.getApplicationContext()).getEventBus();
            categories = Category.load(mContext);

        }

        @Override
        public void run() {
            getMessages();
        }

        /**
         * Each page request starts here, and the success and retry callbacks call this method
         * again, so pages are chained through recursion rather than a loop.
         */
        private void getMessages() {
            if (!NetUtil.isConnected(mContext)) {
                // With no connection, an error event is posted and the service stops.
                sendError();
                finishService();
            } else if (NetUtil.isConnected(mContext)
                    && !isCancelFromOutSide) {
                // The first call always requests a page because the total is still -1; with
                // mTotalPage 5, pages 1 to 5 are fetched and mCurrentPage 6 ends the run.
                if (mTotalPage != -1 && mCurrentPage >= mTotalPage + 1)
                    finishService();
                else {

                    Message.getFromNet(mContext, mCategory.getId(), Message.MessageType.ALL, mCurrentPage, new TopMessageGetListener() {
                        @Override
                        public void onSuccess(ArrayList<Message> messages, int totalPage) {
                            try {
                                // An IOException on insert stops the service and posts an error
                                // without advancing the page.
                                int realAddedToDb = Message.insert(mContext, messages);
                                Logg.i("successfull_row_add " + realAddedToDb);
                            } catch (IOException e) {
                                finishService();
                                sendError();
                                return;
                            }

                            // The total reported by each reply replaces the one stored before.
                            mTotalPage = totalPage;

                            boolean isLastPage = (mCurrentPage == mTotalPage);

                            updateCategories(messages, isLastPage);

                            sendStatus();

                            Logg.i("totalPage " + totalPage + "   mCurrentPage " + mCurrentPage + "   messages.size() " + messages.size());
                            // The page is advanced and the retry budget reset before the recursive
                            // call, so the next page gets a full set of retries.
                            mCurrentPage++;
                            mRetryCount = TOTAL_RETRY;

                            getMessages();
                        }

                        @Override
                        public void onError(Throwable t) {
                            Logg.printStackTrace(t);

                            // Each failure waits one second and retries the same page; with three
                            // retries that makes four attempts in all before the error event is
                            // posted.
                            if (mRetryCount > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mRetryCount--;
                                getMessages();
                            } else {
                                finishService();
                                sendError();
                            }
                        }
                    });

                }
            } else {
                // Reached only after cancelAll; the service stops without posting any event.
                finishService();
            }
        }

        /**
         * Reloads all stored categories, applies this page's messages to their last pages and
         * counters, and then rewrites the whole category table. It returns without changing
         * anything when no stored category reports isAllCategory.
         */
        private void updateCategories(ArrayList<Message> messages, boolean isLastPage) {
            Logg.i("ghshsh after category sync");

            try {
                // first update the category with new count
                ArrayList<Category> temp = new ArrayList<Category>();
                ArrayList<Category> tmpCategories = Category.load(mContext);
                Category allCategory = null;

                for (Category category : tmpCategories) {
                    if (category.isAllCategory()) {
                        allCategory = category;
                        break;
                    }
                }

                if (allCategory == null) // no ALL category stored
                    return;

                for (Message message : messages) {
                    // find the matching stored categories of the message
                    for (Category category : message.getCategory()) {

                        for (Category storedCategory : tmpCategories) {
                            if (category.getId() == storedCategory.getId()) {

                                // A stored last page only moves forward, and only for the category
                                // being downloaded, or for every category when the ALL category
                                // itself is being downloaded.
                                if (
                                        category.getPage() > storedCategory.getLastPage() // for newer last page
                                                && (storedCategory.getId() == mCategoryId || mCategoryId == allCategory.getId())// we don't want to update upper than we downloaded
                                        ) {
                                    storedCategory.setLastPage(category.getPage());
                                }
                                // The ALL category is skipped here because its new count is
                                // derived from its own totals after the loops.
                                if (storedCategory.getId() == allCategory.getId()) {
                                } else {
                                    // not the ALL category, so count the downloaded message
                                    storedCategory.setTotalCountDown(storedCategory.getTotalCountDown() + 1);
                                    // The new count is the upward total minus the downloaded
                                    // total: with up 10 and down 4 it becomes 6, and a negative
                                    // result is raised to 0 below.
                                    storedCategory.setNewCount(storedCategory.getTotalCountUp() - storedCategory.getTotalCountDown());

                                    if (storedCategory.getNewCount() < 0)
                                        storedCategory.setNewCount(0);
                                }
                            }
                        }
                    }
                }
                // on the last page, mark the downloaded categories as complete
                if (isLastPage) {
                    for (Category storedCategory : tmpCategories) {
                        // Categories in this download whose price is 0 are marked fully
                        // downloaded; any category whose down count exceeds its up count is capped
                        // to it.
                        if ((storedCategory.getId() == mCategoryId || allCategory.getId() == mCategoryId)
                                && storedCategory.getPrices() == 0) {
                            storedCategory.setTotalCountDown(storedCategory.getTotalCountUp());
                            storedCategory.setNewCount(0);
                        }

                        if (storedCategory.getTotalCountDown() > storedCategory.getTotalCountUp()) {
                            storedCategory.setTotalCountDown(storedCategory.getTotalCountUp());
                            storedCategory.setNewCount(0);
                        }
                    }
                }
                // handle the ALL category
                allCategory.setNewCount(allCategory.getTotalCountUp() - allCategory.getTotalCountDown());
                if (allCategory.getNewCount() < 0)
                    allCategory.setNewCount(0);

                // The table is cleared and rewritten with the edited list; an IOException from
                // either call is only logged and is not reported to the downloader.
                Category.removeAll(mContext);
                Category.insert(mContext, tmpCategories);

            } catch (IOException e) {
                Logg.printStackTrace(e);
            }
        }

        private void sendStatus() {
            mEvent.categoryId = mCategoryId;
            // Progress is relative to the starting page: when starting at page 4 with a total of
            // 10, the event sent after fetching page 4 carries 0 of 6.
            mEvent.currentPage = mCurrentPage - mStartPage;
            mEvent.statusError = false;
            mEvent.totalPages = mTotalPage - mStartPage;
            mEventBus.post(mEvent);
            Logg.i("sendStatus   " + mCurrentPage);
        }

        private void sendError() {
            // The same event object is reused, so an error event carries whatever category and
            // page values were last set on it.
            mEvent.statusError = true;
            mEventBus.post(mEvent);
        }

        private void finishService() {
            ((Service) mContext).stopSelf();
        }
    }

}

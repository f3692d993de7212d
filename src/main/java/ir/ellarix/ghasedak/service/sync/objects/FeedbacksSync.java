/*
 * Refreshes the locally stored feedbacks, announcements and feedback categories from the server.
 * sync() starts the three requests one after another with 300 ms pauses, and each callback counts
 * a success or an error before calling checkForFinish. Each successful reply replaces the stored
 * rows of its kind by removing all and inserting the new list.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.accounts.NetworkErrorException;
import android.content.Context;

import ir.ellarix.feedback.Announce;
import ir.ellarix.feedback.Feedback;
import ir.ellarix.feedback.FeedbackCategory;
import ir.ellarix.feedback.listener.ListAnnonceGotListener;
import ir.ellarix.feedback.listener.ListCategoryFeedbackGotListener;
import ir.ellarix.feedback.listener.ListFeedbackGotListener;
import ir.ellarix.ghasedak.service.sync.SyncableObject;

import java.io.IOException;
import java.util.ArrayList;

public class FeedbacksSync extends SyncableObject {

	Context mContext;
	/**
	 * Shared counters across the three callbacks; an IOException while storing counts as an error,
	 * like a failed request.
	 */
	int errorCount = 0;
	int successCount = 0;

	public FeedbacksSync(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void sync() {

		syncFeedbacks();
		sleep();
		syncAnnounces();
		sleep();
		syncFeedbackCategories();

	}

	/**
	 * Interruption is ignored, so the next request simply starts early.
	 */
	private void sleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	private void syncFeedbacks() {

		Feedback.get(mContext, new ListFeedbackGotListener() {

			@Override
			public void onSuccess(ArrayList<Feedback> feedbacks) {

				try {
					Feedback.removeAll(mContext);
					Feedback.insert(mContext, feedbacks);
					successCount++;
				} catch (IOException e) {
					e.printStackTrace();
					errorCount++;
				}
				checkForFinish();
			}

			@Override
			public void onError(Throwable t) {
				errorCount++;
				checkForFinish();
			}
		});
	}

	private void syncAnnounces() {

		Announce.get(mContext, new ListAnnonceGotListener() {

			@Override
			public void onSuccess(ArrayList<Announce> data) {

				try {
					Announce.removeAll(mContext);
					Announce.insert(mContext, data);
					successCount++;
				} catch (IOException e) {
					e.printStackTrace();
					errorCount++;
				}

				checkForFinish();
			}

			@Override
			public void onError(Throwable t) {
				errorCount++;
				checkForFinish();
			}
		});
	}

	private void syncFeedbackCategories() {

		FeedbackCategory.get(mContext, new ListCategoryFeedbackGotListener() {

			@Override
			public void onSuccess(ArrayList<FeedbackCategory> data) {
				try {
					FeedbackCategory.removeAll(mContext);
					FeedbackCategory.insert(mContext, data);
					successCount++;
				} catch (IOException e) {
					e.printStackTrace();
					errorCount++;
				}

				checkForFinish();
			}

			@Override
			public void onError(Throwable t) {
				errorCount++;
				checkForFinish();
			}
		});
	}

	/**
	 * Acts once three results are in: all three successful gives onSyncFinish, otherwise
	 * onSyncError; for example, two successes and one error give 3 results but only 2 successes,
	 * so an error is reported.
	 */
	private void checkForFinish() {
		if (errorCount + successCount >= 3) {
			if (successCount == 3)
				onSyncFinish();
			else
				onSyncError(new NetworkErrorException("feedback sync was not successful"));
		}
	}

}

/*
 * Base for the sync tasks: a subclass overrides sync() and reports through onSyncFinish or
 * onSyncError, which forward to an optional listener. startSync is also reachable through run(),
 * so the object can be handed to a thread or executor. It sleeps a random delay, counts the
 * attempt and calls sync() only up to MAX_RETRY attempts.
 */
package ir.ellarix.ghasedak.service.sync;

import android.content.Context;

import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.Setting;

import java.util.Random;

public class SyncableObject implements Syncable, Runnable {

	protected Context mContext;

	/**
	 * Static, so each constructor overwrites the package and device ids shared by every instance.
	 */
	protected static String mPackageId;
	protected static String mDeviceId;
	public static int MAX_RETRY = 3;

	protected int retryCount = 0;

	private boolean isSyncedSuccessfuly = false;

	private SyncListener mListener = null;

	protected SyncableObject(Context context) {
		mContext = context;
		mPackageId = Setting.getMessageServicePackageId();
		mDeviceId = Setting.getDeviceId(mContext);
	}

	public void setSyncListener(SyncListener listener) {
		mListener = listener;
	}

	public boolean isSynced() {
		return isSyncedSuccessfuly;
	}

	protected void onSyncFinish() {
		isSyncedSuccessfuly = true;
		if (mListener != null)
			mListener.onFinish(this);
	}

	protected void onSyncError(Throwable e) {
		if (mListener != null)
			mListener.onError(e, this);
	}

	protected void sync() {

	}

	@Override
	public void startSync() {

		Logg.i("startSync     retryCount  " + retryCount + "  " + this.toString());
		// wait a random time before syncing, longer on retries
		if (retryCount == 0) {
			killSomeTime(500);
		} else {
			killSomeTime(3000);
		}

		retryCount++;

		// With MAX_RETRY at 3, the fourth and later calls on the same object only sleep and return
		// without syncing.
		if (retryCount <= MAX_RETRY)
			sync();
	}

	public void run() {
		startSync();
	}

	private void killSomeTime(int rndBase) {
		Random rnd = new Random();
		int killTime = rnd.nextInt(rndBase);
		Logg.i("startSync     going to kill " + killTime + " ms");
		try {
			Thread.sleep(killTime);
		} catch (InterruptedException e) {
			Logg.printStackTrace(e);
		}
	}

	public String getPackageId() {
		return mPackageId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}
}

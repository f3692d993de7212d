/*
 * Coordinates the sync tasks after a rate check in run. It first makes sure that the device
 * identity from ShenasaSync is present and fresh, then submits each task that is not yet synced to
 * a single-thread executor, so the tasks run one after another in the order listed. It listens to
 * every task: when ShenasaSync finishes, the task list is started; when CategorySync finishes, it
 * may start MessageDownloaderService for the ALL category; and any task that fails is submitted
 * again.
 */
package ir.ellarix.ghasedak.service;

import android.content.Context;
import android.content.Intent;

import ir.ellarix.ghasedak.exception.RecentlySyncDoneException;
import ir.ellarix.ghasedak.model.entity.Category;
import ir.ellarix.ghasedak.service.sync.SyncListener;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.service.sync.objects.ActivitySync;
import ir.ellarix.ghasedak.service.sync.objects.CategorySync;
import ir.ellarix.ghasedak.service.sync.objects.ChangeSync;
import ir.ellarix.ghasedak.service.sync.objects.DatabaseVacuumSync;
import ir.ellarix.ghasedak.service.sync.objects.FeedbacksSync;
import ir.ellarix.ghasedak.service.sync.objects.GCMSync;
import ir.ellarix.ghasedak.service.sync.objects.OldFavsSync;
import ir.ellarix.ghasedak.service.sync.objects.ShenasaSync;
import ir.ellarix.ghasedak.service.sync.objects.ThemeSync;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.shenasa.ShenasaPreference;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncManager implements SyncListener {

    public static final int CONCORRENT_CONNECTIONS_COUNT = 1;
    /**
     * run refuses with RecentlySyncDoneException when fewer than 60 seconds have passed since the
     * last accepted run; the timestamp is static, so this gap holds across SyncManager instances.
     */
    public static final long MIN_GAP_BETWEEN_SYNCS = 60; // in seconds
    private static long mLastSyncTime = 0;
    private static long lastServiceStartTime = 0;
    /**
     * One hour in milliseconds, 1 * 60 * 60 * 1000 = 3600000, which is the least time allowed
     * between two automatic content downloads.
     */
    private static long minGapBetweenAutoDownloads = 1 * 60 * 60 * 1000;

    private ArrayList<SyncableObject> syncableObjects = new ArrayList<SyncableObject>();

    private ShenasaSync mShenasaSync;
    private ExecutorService mExecuter;
    private Context mContext;
    private boolean mAutoContentDownload;
    private boolean mFromBackground;

    int totalCategoryError = 0;

    public SyncManager(Context context, boolean autoContentDownload, boolean fromBackground) {
        mContext = context;
        mAutoContentDownload = autoContentDownload;
        mFromBackground = fromBackground;
        mShenasaSync = new ShenasaSync(mContext);
        mShenasaSync.setSyncListener(this);
        mExecuter = Executors.newFixedThreadPool(CONCORRENT_CONNECTIONS_COUNT);  // only one connection at a time
    }

    /**
     * Builds the tasks in the order they will run and registers this manager as each one's
     * listener, so their results come back through onFinish and onError.
     */
    private void setupSyncableObjects() {

        syncableObjects.add(new OldFavsSync(mContext));
        syncableObjects.add(new CategorySync(mContext));
        syncableObjects.add(new ThemeSync(mContext));
        syncableObjects.add(new ChangeSync(mContext));
        syncableObjects.add(new ActivitySync(mContext));
        syncableObjects.add(new GCMSync(mContext));
        syncableObjects.add(new FeedbacksSync(mContext));
        syncableObjects.add(new DatabaseVacuumSync(mContext));

        for (SyncableObject syncableObject : syncableObjects) {
            syncableObject.setSyncListener(this);
        }
    }


    public void run() throws RecentlySyncDoneException {

        Logg.i("SyncManager run " + (CommonUtil.getPhpTimeStamp() - mLastSyncTime));
        // The recorded time is updated only when a run is accepted, so refused calls do not push
        // the next allowed run further away.
        if (CommonUtil.getPhpTimeStamp() - mLastSyncTime < MIN_GAP_BETWEEN_SYNCS) {
            throw new RecentlySyncDoneException();
        } else {
            mLastSyncTime = CommonUtil.getPhpTimeStamp();
        }

        ShenasaPreference shp = new ShenasaPreference(mContext);

        // Syncing starts at once only when a device id exists and the cached identity is new;
        // otherwise ShenasaSync is queued first, and startSyncing follows from onFinish.
        if (mShenasaSync.getDeviceId() != null && shp.isShenasaCacheNew())
            startSyncing();
        else
            mExecuter.submit(mShenasaSync);
    }

    private void startSyncing() {
        setupSyncableObjects();
        // With a single executor thread, the tasks run in the order they are submitted here.
        for (SyncableObject syncable : syncableObjects) {
            if (!syncable.isSynced())
                mExecuter.submit(syncable);
        }
    }

    @Override
    public void onFinish(SyncableObject syncableObject) {

        Logg.i("  " + syncableObject.toString());

        // when one of the syncable object is finished
        if (syncableObject instanceof ShenasaSync) {
            startSyncing();
        } else if (syncableObject instanceof CategorySync) {

            // check if we can auto download content

            boolean isEnoughTimePassed = false;

            // lastServiceStartTime is static and is stamped only when a download is allowed, so at
            // most one automatic download starts per hour across managers.
            if (mAutoContentDownload && (lastServiceStartTime + minGapBetweenAutoDownloads) < System.currentTimeMillis()) {
                isEnoughTimePassed = true;
                lastServiceStartTime = System.currentTimeMillis();
            }

            if (mAutoContentDownload
                    && isEnoughTimePassed) {
                Intent downloadIntent = new Intent(mContext, MessageDownloaderService.class);
                downloadIntent.putExtra("category_id", Category.findAllCategory(mContext).getId());
                downloadIntent.putExtra("from_background", mFromBackground);
                mContext.startService(downloadIntent);

            }
        }
    }

    @Override
    public void onError(Throwable throwable, SyncableObject syncableObject) {
        Logg.i("onError  " + syncableObject.toString());
        // A failed task is put back on the executor and runs again after the tasks already queued.
        mExecuter.submit(syncableObject);
    }

}

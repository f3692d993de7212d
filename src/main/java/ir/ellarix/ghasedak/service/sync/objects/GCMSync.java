/*
 * Registers the device with GCM through a new GCMUtil; success finishes the sync and an
 * IOException reports an error.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;

import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.gcm.GCMUtil;

import java.io.IOException;

public class GCMSync extends SyncableObject {

	/**
	 * Hides the inherited mContext; both hold the same context.
	 */
	Context mContext;

	public GCMSync(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void sync() {
		GCMUtil gcmutil = new GCMUtil(mContext);
		try {
			gcmutil.registerOnGCM();
			onSyncFinish();
		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}
	}
}

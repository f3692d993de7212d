/*
 * Compacts the feedback database and then the main database with SQLite VACUUM; an IOException
 * from opening either reports an error, and one on the feedback database leaves the main one
 * untouched.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;

import ir.ellarix.feedback.db.FeedbackDataBaseHandler;
import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;

import java.io.IOException;

public class DatabaseVacuumSync extends SyncableObject {

	/**
	 * Hides the inherited mContext; both hold the same context.
	 */
	Context mContext;

	public DatabaseVacuumSync(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void sync() {
		try {
			FeedbackDataBaseHandler.openDataBase(mContext).execSQL("VACUUM");
			DataBaseHandler.openDataBase(mContext).execSQL("VACUUM");
			onSyncFinish();
		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}

	}
}

/*
 * Migrates favourites out of old database layouts 6, 8, 9 and 10, in that order, each only when
 * its checkDataBase call returns true. onSyncFinish is called after all four checks and
 * onSyncError is not used here, so a device without old databases still reports success.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;

import ir.ellarix.ghasedak.model.OldDataBaseMigrator;
import ir.ellarix.ghasedak.model.OldDataBaseMigrator.DatabaseVersion;
import ir.ellarix.ghasedak.service.sync.SyncableObject;

public class OldFavsSync extends SyncableObject {

	/**
	 * Hides the inherited mContext; both hold the same context.
	 */
	Context mContext;

	public OldFavsSync(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void sync() {
		OldDataBaseMigrator migrator6 = new OldDataBaseMigrator(mContext,
				DatabaseVersion.VERSION_6);
		if (migrator6.checkDataBase())
			migrator6.migrateOldFavarites();

		OldDataBaseMigrator migrator8 = new OldDataBaseMigrator(mContext,
				DatabaseVersion.VERSION_8);
		if (migrator8.checkDataBase())
			migrator8.migrateOldFavarites();

		OldDataBaseMigrator migrator9 = new OldDataBaseMigrator(mContext,
				DatabaseVersion.VERSION_9);
		if (migrator9.checkDataBase())
			migrator9.migrateOldFavarites();

		OldDataBaseMigrator migrator10 = new OldDataBaseMigrator(mContext,
				DatabaseVersion.VERSION_10);
		if (migrator10.checkDataBase())
			migrator10.migrateOldFavarites();

		onSyncFinish();

	}

}

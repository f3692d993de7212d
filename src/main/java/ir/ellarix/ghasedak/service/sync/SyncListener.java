/*
 * Callback pair through which a sync object reports success or failure.
 */
package ir.ellarix.ghasedak.service.sync;

public interface SyncListener {
	public void onError(Throwable e,SyncableObject syncObject);
	public void onFinish(SyncableObject syncObject);
}

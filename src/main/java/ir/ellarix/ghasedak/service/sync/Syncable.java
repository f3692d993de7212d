/*
 * Contract for anything that can be told to begin synchronising.
 */
package ir.ellarix.ghasedak.service.sync;

public interface Syncable {

	public void startSync();
}

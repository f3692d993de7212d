/*
 * Checked exception type that adds nothing beyond Exception and its serial version.
 */
package ir.ellarix.ghasedak.exception;

public class RecentlySyncDoneException extends Exception {

	private static final long serialVersionUID = -4405206821133262155L;

	public static void main(String[] args) {

	}

}

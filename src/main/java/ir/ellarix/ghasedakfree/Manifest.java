package ir.ellarix.ghasedakfree;

public final class Manifest {
	public static final class permission {
		/**
		 * GCM expects this name to be the package name plus ".permission.C2D_MESSAGE".
		 */
		public static final String C2D_MESSAGE = "ir.ellarix.ghasedakfree.permission.C2D_MESSAGE";
	}
}

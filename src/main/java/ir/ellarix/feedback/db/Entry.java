/*
 * Holds the SQLite table and column names for the feedback database, one nested class per table,
 * so queries can use these constants instead of repeating string literals.
 */
package ir.ellarix.feedback.db;

import android.provider.BaseColumns;

public class Entry {

	/**
	 * Each nested class inherits _ID and _COUNT from BaseColumns in addition to its own id column,
	 * so both the "_id" and "id" names exist as constants.
	 */
	public final class FeedbackTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_feedback";
		public static final String COLUMN_NAME_FEEDBACK_ID = "id";
		public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
		public static final String COLUMN_NAME_FROM = "source";
		/**
		 * The recipient fields are stored under the conv and conv_id columns, whose names differ
		 * from the constant names.
		 */
		public static final String COLUMN_NAME_TO = "conv";
		public static final String COLUMN_NAME_TO_ID = "conv_id";
		public static final String COLUMN_NAME_TIME = "timestamp";
		public static final String COLUMN_NAME_TEXT = "text";
		public static final String COLUMN_NAME_TYPE = "type";
	}

	public final class AnnounceTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_announce";
		public static final String COLUMN_NAME_ANNOUNCE_ID = "id";
		public static final String COLUMN_NAME_TEXT = "text";
		public static final String COLUMN_NAME_FROM = "source";
		public static final String COLUMN_NAME_VIA = "via";
		public static final String COLUMN_NAME_TIME = "timestamp";
	}

	public final class CategoryTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_category";
		public static final String COLUMN_NAME_CATEGORY_ID = "id";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_SEQUENCE = "sequence";
	}

}

/*
 * Holds the table and column names of the app's SQLite database as string constants, one nested
 * class per table. Code elsewhere, such as OldDataBaseMigrator and ActivityLog, builds its SQL
 * text and ContentValues keys from these constants instead of writing literal names, so a renamed
 * column only needs changing here.
 */
package ir.ellarix.ghasedak.model;

import android.provider.BaseColumns;

/**
 * Contract class for the database. Each table is described by an inner class
 * that gives direct access to its name and column names.
 */
public class Entry {

	/**
	 * Carries no state; callers read the nested constants directly, for example
	 * Entry.MessageTable.TABLE_NAME, without creating an instance.
	 */
	public Entry() {
	}

	/**
	 * Implementing BaseColumns also adds the _ID and _COUNT constants, but this table's key column
	 * is "id", which is not the same as _ID ("_id").
	 */
	public final class MessageTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_message";
		public static final String COLUMN_NAME_MESSAGE_ID = "id";
		public static final String COLUMN_NAME_TEXT = "text";
		public static final String COLUMN_NAME_UPDATE_TIME = "update_time";
		public static final String COLUMN_NAME_LIKE_COUNT = "cnt_like";
		public static final String COLUMN_NAME_DISLIKE_COUNT = "cnt_dislike";
		public static final String COLUMN_NAME_SHARE_COUNT = "cnt_share";
		/**
		 * OldDataBaseMigrator sets this column to 1 for every message id it carries over from an
		 * older database.
		 */
		public static final String COLUMN_NAME_IS_LIKED = "is_liked";
	}

	public final class CategoryTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_category";
		public static final String COLUMN_NAME_CATEGORY_ID = "id";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_SKU = "sku";
		public static final String COLUMN_NAME_PRICE = "price";
		public static final String COLUMN_NAME_AD_KEY = "ad_place";
		/**
		 * ThemeTable.COLUMN_NAME_ORDER uses the same column name, so a query that joins the two
		 * tables must qualify it with the table name.
		 */
		public static final String COLUMN_NAME_ORDER = "ordr";
		public static final String COLUMN_NAME_COUNT_NEW = "cnt_new";
		public static final String COLUMN_NAME_COUNT_ALL_DOWN = "cnt_all_down";
		public static final String COLUMN_NAME_COUNT_ALL_UP = "cnt_all_up";
		public static final String COLUMN_NAME_IS_ALL = "is_all";
		public static final String COLUMN_NAME_LAST_PAGE = "last_page";
		public static final String COLUMN_NAME_AVATAR_ADDRESS = "avatar_url";
	}

	public final class ThemeTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_theme";
		public static final String COLUMN_NAME_GROUP = "grp";
		public static final String COLUMN_NAME_ORDER = "ordr";
		public static final String COLUMN_NAME_COLOR = "color";
	}

	/**
	 * Links messages to categories: message_id matches MessageTable's "id" and category_id matches
	 * CategoryTable's "id".
	 */
	public final class MessageCategoryTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_message_category";
		public static final String COLUMN_NAME_MESSAGE_ID = "message_id";
		public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
		public static final String COLUMN_NAME_ATTACH_TIME = "attach_time";
		public static final String COLUMN_NAME_PAGE = "page";
		public static final String COLUMN_NAME_IS_NEW = "is_new";
	}

	public final class LogTable implements BaseColumns {
		public static final String TABLE_NAME = "tbl_log";
		/**
		 * Holds the value of ActivityLog.getMessageId(); it uses the same column name as
		 * MessageCategoryTable.COLUMN_NAME_MESSAGE_ID.
		 */
		public static final String COLUMN_NAME_PAYAMAK_ID = "message_id";
		/**
		 * Stores the ordinal of ActivityLog.LogType, not the name of the constant.
		 */
		public static final String COLUMN_NAME_ACTION = "action";
		public static final String COLUMN_NAME_DESTINATION = "destination";
	}

}

/*
 * Represents a short text message that is fetched from a remote content service, cached in a local
 * SQLite database and updated as the user likes, shares or reads it. The network methods send form
 * parameters through NetUtil and report to listener callbacks, and parseMessages turns the JSON
 * content array into instances that insert can store. Local reads go through load, which builds a
 * raw SQL query joining the message and message-category tables, 20 rows per page. Local
 * per-message changes (like, share, setRead) and the counters refreshed by updateMessagesInfo are
 * written through updateMessages, which shares one static queue and flush flag across all callers
 * and writes only in batches or after flushUpdates. The static database methods other than
 * parseMessages and the async wrappers are synchronized on the class, so their reads and writes
 * don't interleave.
 */
package ir.ellarix.ghasedak.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.Entry;
import ir.ellarix.ghasedak.model.listeners.MessageSendListener;
import ir.ellarix.ghasedak.model.listeners.OnMessageUpdatedListener;
import ir.ellarix.ghasedak.model.listeners.TopMessageGetListener;
import ir.ellarix.ghasedak.util.CommonUtil;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.StringUtil;
import ir.ellarix.ghasedak.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Cloneable{
	public static final int MESSAGE_LENGHT_LIMIT = 350;
	/**
	 * Rows per local page; load uses it as the LIMIT and multiplies the zero-based page by it for
	 * the OFFSET, so page 3 reads rows 60 to 79.
	 */
	public static final int LOCAL_PAGE_SIZE = 20;

	private int id;
	private int shareCount;
	private int likeCount;
	private int dislikeCount;
	private long lastUpdate;
	private String text;
	/**
	 * One entry per category the message is attached to; messages built by load always carry
	 * exactly one entry.
	 */
	private ArrayList<Category> categories;
	/**
	 * Mirrors the is_new column of the message-category link; parseMessages sets it true, setRead
	 * clears it and queues a write.
	 */
	private boolean isNew;
	private boolean isLiked;

	/**
	 * The ids map to the type string sent to the server by getName, while load switches on the
	 * constants directly to pick filters and ordering.
	 */
	public static enum MessageType {
		ALL(0), HOT(1), TRENDS(2), NEW(3), LIKED(4), SEARCH(5);

		private final int mId;

		private MessageType(int id) {
			mId = id;
		}

		/**
		 * Switches on mId rather than on the constant; each of the six declared ids has a case, so
		 * "unknown" is returned only for an id no constant uses.
		 */
		String getName() {
			String stat = null;
			switch (mId) {
			case 0:
				stat = "all";
				break;
			case 1:
				stat = "hot";
				break;
			case 2:
				stat = "trend";
				break;
			case 3:
				stat = "new";
				break;
			case 4:
				stat = "liked";
				break;
			case 5:
				stat = "search";
				break;
			default:
				stat = "unknown";
				break;
			}
			return stat;
		}
	}

	/**
	 * Posts the text with device identifiers and reports through the listener; success needs a
	 * JSON body whose status is true and whose message is exactly "ok", and a missing key or
	 * malformed body raises a JSONException that is caught and also sent to onError.
	 */
	public static synchronized void send(final Context context, String text,
			final MessageSendListener listener) {
		String url = UrlUtil.getContentUrl();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("serial", Setting.getImei(context)));
		params.add(new BasicNameValuePair("device_id", Setting
				.getDeviceId(context)));
		params.add(new BasicNameValuePair("application_id", Setting
				.getMessageServicePackageId()));
		params.add(new BasicNameValuePair("text", text));
		NetUtil.POST(context, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listener.onError(error);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsResponce = new JSONObject(content);
					if (jsResponce.getBoolean("status")) {
						if (jsResponce.getString("message").equals("ok"))
							listener.onSuccess();
						else
							listener.onError(new Exception("server message not ok"));
					} else {
						listener.onError(new Exception(
								"server status not success"));
					}
				} catch (Exception e) {
					Logg.printStackTrace(e);
					listener.onError(e);
				}
			}

		});
	}

	/**
	 * Requests one page of messages of the given type and category; the response must carry a
	 * "content" array and a "last_page" number, which is passed to the listener as the total page
	 * count.
	 */
	public static synchronized void getFromNet(final Context context,
			final int categoryId, MessageType type, int page,
			final TopMessageGetListener listener) {
		String url = UrlUtil.getContentUrl();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String mPackageId = Setting.getMessageServicePackageId();
		params.add(new BasicNameValuePair("application_id", mPackageId));
		params.add(new BasicNameValuePair("category_id", String
				.valueOf(categoryId)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("type", type.getName()));
		NetUtil.GET(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i(content);
				listener.onError(error);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonResponce = new JSONObject(content);
					ArrayList<Message> messages = new ArrayList<Message>();
					JSONArray jsonMessages = jsonResponce
							.getJSONArray("content");
					// parseMessages drops entries without categories, so the list can be shorter
					// than the JSON array.
					messages = parseMessages(jsonMessages);
					int totalPage = jsonResponce.getInt("last_page");
					listener.onSuccess(messages, totalPage);
				} catch (Exception e) {
					Logg.printStackTrace(e);
					listener.onError(e);
				}
			}
		});
	}

	/**
	 * Each call starts its own plain thread running MessageLoadTask, so two loads started close
	 * together may finish in either order.
	 */
	public static void loadAsync(Context context, Category category,
			int curPage, MessageType type, String searchKey,
			OnRecordsetLoad loadListener) {
		new Thread(new MessageLoadTask(context, category, curPage, type, searchKey,
				loadListener)).start();
	}

	/**
	 * Returns null instead of an empty list when no row matches. For every type except SEARCH the
	 * category is required, because its id goes into the filter.
	 */
	public static synchronized ArrayList<Message> load(Context context,
			Category cat, int page, MessageType type, String searchKey)
			throws IOException {
		// The always-true "1=1" lets every optional fragment below begin with AND, whichever of
		// them are empty.
		String wholeCondition = "WHERE 1=1 ";
		String categoryCondition = "";
		String pageCondition = "";
		String searchCondition = "";
		String typeCondition = "";
		String orderBy = "";

		// The key must appear as a whole word: surrounded by spaces, at the start followed by a
		// space, or at the end after a space; with key "sun", "the sun rises" matches but "sunny
		// day" does not.
		if (searchKey != null) {
			String textFieldName = "tbl_message.text";
			// quotes are doubled so the key stays inside the SQL string literal
			String escapedKey = searchKey.replace("'", "''");
			searchCondition = "AND " + textFieldName + " LIKE '% " + escapedKey + " %' OR "
					+ textFieldName + " LIKE '" + escapedKey + " %' OR "
					+ textFieldName + " LIKE '% " + escapedKey + "' ";
		}
		// SEARCH reads only the message table, so there is no joined category column to filter on.
		if (type != MessageType.SEARCH) {
			categoryCondition = StringUtil
					.format("AND %s.%s = %s ",
							"tbl_message_category",
							"category_id",
							String.valueOf(cat.getId()));
		}
		String localPagination = StringUtil.format("LIMIT %s OFFSET %s",
				String.valueOf(LOCAL_PAGE_SIZE),
				String.valueOf(page * LOCAL_PAGE_SIZE));
		switch (type) {
		case ALL:
			orderBy = StringUtil.format("ORDER BY %s.%s DESC",
					"tbl_message_category",
					"attach_time");

			break;
		case HOT:
			// score is the alias computed in the join query as cnt_like + cnt_share.
			orderBy = "ORDER BY score DESC";
			break;
		case TRENDS:
			// only the latest 500 inserted messages count as trends
			long trendPeriod = 500;
			// With a latest id of 1200 the filter becomes _id > 700; on an empty table
			// getLatestInsertedID gives 0 and the threshold drops to -500.
			trendPeriod = getLatestInsertedID(context) - trendPeriod;
			typeCondition = StringUtil.format("AND %s > %s ",
					"_id",
					String.valueOf(trendPeriod));
			orderBy = "ORDER BY score DESC";
			break;
		case NEW:
			orderBy = StringUtil.format("ORDER BY %s.%s DESC",
					"tbl_message_category",
					"attach_time");
			typeCondition = StringUtil.format("AND %s.%s = 1 ",
					"tbl_message_category",
					"is_new");
			break;
		case LIKED:
			orderBy = StringUtil.format("ORDER BY %s.%s DESC",
					"tbl_message_category",
					"attach_time");
			typeCondition = StringUtil.format("AND %s = 1 ",
					"is_liked");
			break;
		case SEARCH:
			orderBy = StringUtil.format("ORDER BY %s.%s DESC",
					"tbl_message",
					"_id");
			break;
		}
		wholeCondition += categoryCondition + searchCondition
				+ typeCondition + pageCondition;

		String queryString;

		String msgTable = "tbl_message";
		String msgCatTable = "tbl_message_category";
		// Without the join, SEARCH rows have no category_id, page or is_new columns, which is why
		// the cursor loop below skips them for that type.
		if (type == MessageType.SEARCH) {
			queryString = StringUtil.format("SELECT * FROM %s %s %s %s ",
					msgTable, wholeCondition, orderBy, localPagination);
		} else {
			// Links each message row to its category row through message_id = id and adds the
			// score column used by HOT and TRENDS.
			queryString = StringUtil.format(
					"SELECT %s.*,%s.*,(%s.%s + %s.%s) as score FROM %s JOIN %s ON %s.%s = %s.%s %s %s %s ",
					msgTable,
					msgCatTable,
					msgTable,
					"cnt_like",
					msgTable,
					"cnt_share",
					msgCatTable,
					msgTable,
					msgCatTable,
					"message_id",
					msgTable,
					"id",
					wholeCondition, orderBy, localPagination);
		}

		SQLiteDatabase db = DataBaseHandler.openDataBase(context);

		Logg.i(queryString);
		Cursor c = db.rawQuery(queryString, null);
		ArrayList<Message> messages = new ArrayList<Message>();

		if (c.moveToFirst()) {
			do {
				// Each row yields a new Message with a single Category built from the same joined
				// row.
				Message tmpMessage = new Message();
				tmpMessage
						.setId(c.getInt(c
								.getColumnIndex("id")));
				tmpMessage
						.setText(c.getString(c
								.getColumnIndex("text")));
				tmpMessage
						.setShareCount(c.getInt(c
								.getColumnIndex("cnt_share")));
				tmpMessage
						.setLikeCount(c.getInt(c
								.getColumnIndex("cnt_like")));
				tmpMessage
						.setDislikeCount(c.getInt(c
								.getColumnIndex("cnt_dislike")));
				tmpMessage
						.setLastUpdate(c.getLong(c
								.getColumnIndex("update_time")));
				tmpMessage
						.setLiked(1 == c.getInt(c
								.getColumnIndex("is_liked")));
				ArrayList<Category> tmpCategories = new ArrayList<Category>();
				Category tmpCat = new Category();
				// For SEARCH the Category stays default-constructed but is still added, so
				// getCategory is non-null for every loaded message.
				if (type != MessageType.SEARCH) {
					tmpMessage
							.setNew(1 == c
									.getInt(c
											.getColumnIndex("is_new")));
					tmpCat.setId(c
							.getInt(c
									.getColumnIndex("category_id")));
					tmpCat.setPage(c.getInt(c
							.getColumnIndex("page")));
				} else {
					tmpMessage.setNew(false);
				}
				tmpCategories.add(tmpCat);
				tmpMessage.setCategory(tmpCategories);
				messages.add(tmpMessage);
			} while (c.moveToNext());
		}
		c.close();
		if (messages.size() == 0)
			messages = null;
		return messages;
	}

	/**
	 * Gives the highest _id in the message table, or 0 when the table is empty or the database
	 * cannot be opened.
	 */
	private synchronized static long getLatestInsertedID(Context context) {
		long latest_id;
		try {
			SQLiteDatabase db = DataBaseHandler.openDataBase(context);
			String queryString = StringUtil
					.format("SELECT %s from %s order by %s DESC limit 1",
							"_id",
							"tbl_message",
							"_id");
			Cursor curserCounter = db.rawQuery(queryString, null);
			latest_id = 0;
			if (curserCounter != null && curserCounter.moveToFirst()) {
				latest_id = curserCounter.getLong(0);
			}
			if (curserCounter != null)
				curserCounter.close();
		} catch (IOException e) {
			latest_id = 0;
		}
		return latest_id;
	}

	/**
	 * Fetches current like, dislike and share counters for one category page and writes them back;
	 * the response object is keyed by message id as a string, and messages missing from it keep
	 * their counts.
	 */
	public static void updateMessagesInfo(Context context, final int catId,
			final int page, final ArrayList<Message> messages,
			final OnMessageUpdatedListener updateListener) {
		final Context tmpContext = context;
		String url = UrlUtil.getActivityUrl();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String mPackageId = Setting.getMessageServicePackageId();
		params.add(new BasicNameValuePair("application_id", mPackageId));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("category_id", String.valueOf(catId)));
		Logg.i("before update msg count " + messages.size());
		NetUtil.GET(tmpContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i(content);
				Logg.printStackTrace(error);
				updateListener.onError(error);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logg.i(content);
				try {
					JSONObject jsonResponce = new JSONObject(content);
					for (Message msg : messages) {
						// The timestamp is refreshed for every message, including those the
						// response doesn't mention.
						msg.setLastUpdate(CommonUtil.getPhpTimeStamp());
						if (jsonResponce.has(String.valueOf(msg.getId()))) {
							JSONObject msgInfo = jsonResponce.getJSONObject(String.valueOf(msg.getId()));
							msg.setLikeCount(msgInfo.getInt("cnt_like"));
							msg.setDislikeCount(msgInfo.getInt("cnt_dislike"));
							msg.setShareCount(msgInfo.getInt("cnt_share"));
						}
					}
					
				} catch (Exception e) {
					Logg.printStackTrace(e);
					updateListener.onError(e);
					// On a parse failure nothing is written and onSuccess is not called.
					return;
				}
				try {
					// updateMessages may only queue these messages, so onSuccess can fire before
					// the counters reach the database.
					updateMessages(tmpContext, messages);
					updateListener.onSuccess(messages);
				} catch (IOException e) {
					updateListener.onError(e);
				}
			}
		});
	}

	/**
	 * Returns how many message rows were newly inserted. Category links use CONFLICT_REPLACE, so a
	 * link already present is replaced and its is_new goes back to 1; a failing message insert is
	 * logged, left uncounted, and its links written just before stay.
	 */
	public synchronized static int insert(Context context,
			ArrayList<Message> messages) throws IOException {
		int numberOfAddedRows = 0;
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		db.beginTransaction();
		for (Message message : messages) {
			for (Category cat : message.getCategory()) {
				ContentValues categoryValues = new ContentValues();
				categoryValues.put(
						"message_id",
						message.getId());
				categoryValues.put(
						"category_id",
						cat.getId());
				categoryValues.put(
						"attach_time",
						cat.getAttachTime());
				categoryValues.put("page",
						cat.getPage());
				categoryValues.put("is_new",
						1);
				db.insertWithOnConflict("tbl_message_category",
						null, categoryValues, SQLiteDatabase.CONFLICT_REPLACE);
			}

			ContentValues messageValues = new ContentValues();
			messageValues.put("id", message.getId());
			// is_liked starts at 0 only for newly inserted rows; a failed insert leaves the stored
			// value alone.
			messageValues.put("is_liked", 0);
			messageValues.put("text", message.getText());
			messageValues.put("cnt_share",
					message.getShareCount());
			messageValues.put("cnt_like",
					message.getLikeCount());
			messageValues.put("cnt_dislike",
					message.getDislikeCount());
			messageValues.put("update_time",
					message.getLastUpdate());
			try {
				db.insertOrThrow("tbl_message", null,
						messageValues);
				numberOfAddedRows++;
			} catch (Exception e) {
				Logg.i("content   " + e.getMessage());
				Logg.printStackTrace(e);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return numberOfAddedRows;
	}

	/**
	 * Removes each message row together with its category links inside one transaction, so a
	 * committed delete leaves no orphan links.
	 */
	public synchronized static void deleteMessages(Context context,
			ArrayList<Message> deletedMessages) throws IOException {
		SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		db.beginTransaction();
		for (Message message : deletedMessages) {
			String queryStringMesseges = StringUtil.format(
					"DELETE FROM %s WHERE %s=%s", "tbl_message",
					"id", message.getId());
			db.execSQL(queryStringMesseges);

			String queryStringMessegeCategories = StringUtil.format(
					"DELETE FROM %s WHERE %s=%s",
					"tbl_message_category",
					"message_id",
					message.getId());
			db.execSQL(queryStringMessegeCategories);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * A database that cannot be opened reports false, the same as a message that is absent.
	 */
	public synchronized static boolean doesExist(Context context,
			Message message) {
		try {
			SQLiteDatabase db = DataBaseHandler.openDataBase(context);
			String queryStringMesseges = StringUtil.format(
					"SELECT id FROM %s WHERE id=%s",
					"tbl_message",
					message.getId());
			Cursor c = db.rawQuery(queryStringMesseges, null);
			int count = c.getCount();
			c.close();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}

	}

	/**
	 * Builds messages with fresh local state: liked false, new true, lastUpdate set to the local
	 * time of parsing. Entries whose categories value is null or missing are skipped, and a
	 * non-numeric create_time throws NumberFormatException, which is unchecked and not declared.
	 */
	public static ArrayList<Message> parseMessages(JSONArray jsonMessages)
			throws JSONException {
		Message tmpMessag;
		ArrayList<Message> messages = new ArrayList<Message>();

		for (int i = 0; i < jsonMessages.length(); i++) {
			tmpMessag = new Message();
			tmpMessag.setId(jsonMessages.getJSONObject(i).getInt("id"));
			tmpMessag.setText(jsonMessages.getJSONObject(i).getString("text"));
			tmpMessag.setLikeCount(jsonMessages.getJSONObject(i).getInt(
					"cnt_like"));
			tmpMessag.setDislikeCount(jsonMessages.getJSONObject(i).getInt(
					"cnt_dislike"));
			tmpMessag.setShareCount(jsonMessages.getJSONObject(i).getInt(
					"cnt_share"));
			tmpMessag.setLastUpdate(CommonUtil.getPhpTimeStamp());
			tmpMessag.setLiked(false);
			tmpMessag.setNew(true);
			if (!jsonMessages.getJSONObject(i).isNull("categories")) {
				JSONArray jsonCategories = jsonMessages.getJSONObject(i)
						.getJSONArray("categories");
				ArrayList<Category> categories = new ArrayList<Category>();
				for (int j = 0; j < jsonCategories.length(); j++) {
					Category tmpCategory = new Category();
					tmpCategory.setId(jsonCategories.getJSONObject(j).getInt(
							"id"));
					tmpCategory.setAttachTime(Long.parseLong(jsonCategories
							.getJSONObject(j).getString("create_time")));
					tmpCategory.setPage(jsonCategories.getJSONObject(j).getInt(
							"page"));
					categories.add(tmpCategory);
				}
				tmpMessag.setCategory(categories);
				messages.add(tmpMessag);
			}
		}

		return messages;
	}

	/**
	 * Shared by every caller of updateMessages; pending updates sit here until a batch is written.
	 */
	private static ArrayList<Message> msgsQueue = new ArrayList<Message>();
	/**
	 * Only ever set to true, so after the first flushUpdates every later updateMessages call
	 * writes at once.
	 */
	private static boolean isFlushed = false;

	/**
	 * Passing an empty list adds nothing and forces whatever is queued to be written now.
	 */
	public static void flushUpdates(Context context) {
		isFlushed = true;
		try {
			updateMessages(context, new ArrayList<Message>());
		} catch (IOException e) {
		}
	}
	
	public synchronized static void updateMessages(Context context,
			ArrayList<Message> updatedMessages) throws IOException {
		// updates are queued and written in batches until flushed
		msgsQueue.addAll(updatedMessages);
		// With 71 queued and one more added the size reaches 72, which is not below the limit, so
		// the batch is written.
		if (!isFlushed && msgsQueue.size() < 72)
			return;
		SQLiteDatabase db;
		try {
			db = DataBaseHandler.openDataBase(context);
		} catch (IOException e) {
			// The queue is kept when the database cannot be opened, so those updates are retried
			// on the next call.
			return;
		}
		db.beginTransaction();
		for (Message message : msgsQueue) {
			// is_new is stored per message-category link, while text, liked state and counters
			// live on the message row.
			for (Category cat : message.getCategory()) {
				String condition = Entry.MessageCategoryTable.COLUMN_NAME_MESSAGE_ID
						+ "="
						+ message.getId()
						+ " AND "
						+ Entry.MessageCategoryTable.COLUMN_NAME_CATEGORY_ID
						+ "=" + cat.getId();

				ContentValues cv = new ContentValues();
				cv.put("is_new",
						message.isNew ? 1 : 0);
				db.update("tbl_message_category", cv,
						condition, null);
			}
			String condition = Entry.MessageTable.COLUMN_NAME_MESSAGE_ID + "="
					+ message.getId();

			ContentValues cv = new ContentValues();
			cv.put("text", message.getText());
			cv.put("is_liked", message.isLiked() ? 1 : 0);
			cv.put("cnt_like",
					message.getLikeCount());
			cv.put("cnt_dislike",
					message.getDislikeCount());
			cv.put("cnt_share",
					message.getShareCount());
			cv.put("update_time",
					message.getLastUpdate());
			db.update("tbl_message", cv, condition, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Cleared only after the transaction ends, so a message is never dropped from the queue
		// before its write is attempted.
		msgsQueue.clear();
	}

	/**
	 * Writes counters and update_time straight to the message rows, bypassing the queue, and
	 * leaves is_liked and the is_new links untouched.
	 */
	public synchronized static void updateLikeAndShare(Context context,
			ArrayList<Message> updatedMessages) throws IOException {
		SQLiteDatabase db;
		try {
			db = DataBaseHandler.openDataBase(context);
		} catch (IOException e) {
			return;
		}
		db.beginTransaction();

		for (Message message : updatedMessages) {
			String condition = Entry.MessageTable.COLUMN_NAME_MESSAGE_ID + "="
					+ message.getId();
			ContentValues cv = new ContentValues();
			cv.put("cnt_like",
					message.getLikeCount());
			cv.put("cnt_dislike",
					message.getDislikeCount());
			cv.put("cnt_share",
					message.getShareCount());
			cv.put("update_time",
					message.getLastUpdate());
			db.update("tbl_message", cv, condition, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Wraps one message in a list and hands it to an AsyncTask, which goes through the queued
	 * updateMessages path.
	 */
	public static void updateAsync(Context context, Message msg) {
		ArrayList<Message> msgs = new ArrayList<Message>();
		msgs.add(msg);
		// A throwaway instance is needed because the task classes are inner classes that require
		// an enclosing Message.
		new Message().updateAll(context, msgs);
	}

	public static void updateLikeAndShareAsync(Context context,
			ArrayList<Message> msg) {
		new Message().updateAllLikeAndShare(context, msg);
	}

	private void updateAll(Context context, ArrayList<Message> msgs) {
		new updateMessageTask().execute(context, msgs);
	}

	private void updateAllLikeAndShare(Context context, ArrayList<Message> msgs) {
		new updateMessageLikeAndShareTask().execute(context, msgs);
	}

	/**
	 * Expects exactly two parameters, a Context at index 0 and an ArrayList of Message at index 1;
	 * anything else fails the casts.
	 */
	private class updateMessageTask extends AsyncTask<Object, Void, Void> {
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object... array) {
			Context context = (Context) array[0];
			ArrayList<Message> msgs = (ArrayList<Message>) array[1];
			try {
				updateMessages(context, msgs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class updateMessageLikeAndShareTask extends
			AsyncTask<Object, Void, Void> {
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object... array) {
			Context context = (Context) array[0];
			ArrayList<Message> msgs = (ArrayList<Message>) array[1];
			try {
				updateLikeAndShare(context, msgs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Toggles the liked state, so a second call undoes the first: like adds one to likeCount,
	 * unlike takes one away. The change is queued and an activity log entry records "like" or
	 * "unlike".
	 */
	public synchronized void like(Context context) throws IOException {
		isLiked = !isLiked;
		if (isLiked) {
			likeCount++;
		} else {
			likeCount--;
		}
		updateAsync(context, this);
		ActivityLog log = new ActivityLog();
		log.setMessageId(id);
		log.setDestination(isLiked ? "like" : "unlike");
		log.setAction(ActivityLog.LogType.LIKED);
		log.addLog(context);
	}

	/**
	 * Queues a write only when the message was still new, so repeated reads cause no further
	 * updates.
	 */
	public synchronized void setRead(Context context) throws IOException {
		if (isNew) {
			isNew = false;
			updateAsync(context, this);
		}
	}

	/**
	 * Each call adds one share and logs the target app as the destination; it never checks for
	 * repeats.
	 */
	public synchronized void share(Context context, String sharedApp)
			throws IOException {
		shareCount++;
		updateAsync(context, this);
		ActivityLog log = new ActivityLog();
		log.setMessageId(id);
		log.setDestination(sharedApp);
		log.setAction(ActivityLog.LogType.SHARED);
		log.addLog(context);
	}

	/*************** setter getter *******************/

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<Category> getCategory() {
		return categories;
	}

	public void setCategory(ArrayList<Category> category) {
		this.categories = category;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}

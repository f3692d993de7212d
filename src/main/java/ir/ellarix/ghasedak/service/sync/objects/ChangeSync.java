/*
 * Fetches the server's list of deleted and changed messages and applies it to the local message
 * store. The reply must be a JSON object holding a deleted array of message ids and a changed
 * array of full messages; both are parsed before anything is written. Deletions are applied first,
 * and changed messages are then written only for those already stored locally.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.model.entity.Message;
import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSync extends SyncableObject {

	public final static String LASTCHANGE_PREF_FILE_NAME = "changeds";

	public ChangeSync(Context context) {
		super(context);
	}

	@Override
	protected void sync() {
		sendRequest();
	}

	// get deleted/changed messages
	public void sendRequest() {

		String url = UrlUtil.getChangedUrl();

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("application_id", getPackageId()));

		NetUtil.GET(mContext, url, params, new AsyncHttpResponseHandler() {
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.printStackTrace(error);
				Logg.i("faild  " + content);

				onSyncError(error);
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logg.i("success  " + content);
				ArrayList<Message> deletedMessages = parseDeletedMessages(content);
				ArrayList<Message> updatedMessages = parseUpdatedMessages(content);
				// A null list means parsing failed and the parser has already called onSyncError.
				if (deletedMessages == null || updatedMessages == null)
					return;

				// The && skips updating when deleting fails; each helper reports its own error, so
				// no finish is signalled then.
				if (removeDeletedMessages(deletedMessages) && updateChangedMessages(updatedMessages))
					onSyncFinish();
			};

		});

	}

	/**
	 * Each deleted id becomes a Message carrying only its id, which is all deleteMessages is
	 * given.
	 */
	public ArrayList<Message> parseDeletedMessages(String result) {

		ArrayList<Message> messages = new ArrayList<Message>();
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONArray jsonRemovedMessages = jsonResult.getJSONArray("deleted");
			for (int i = 0; i < jsonRemovedMessages.length(); i++) {

				Message message = new Message();

				message.setId(jsonRemovedMessages.getInt(i));

				messages.add(message);
			}

		} catch (JSONException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
			return null;
		}

		return messages;
	}

	/**
	 * Parsing of each changed entry is left to Message.parseMessages; a missing changed key
	 * reports an error and returns null.
	 */
	public ArrayList<Message> parseUpdatedMessages(String result) {

		ArrayList<Message> messages = new ArrayList<Message>();
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONArray jsonUpdatedMessages = jsonResult.getJSONArray("changed");

			messages = Message.parseMessages(jsonUpdatedMessages);
		} catch (JSONException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
			return null;
		}

		return messages;
	}

	private boolean removeDeletedMessages(final ArrayList<Message> deletedMessages) {

		try {
			Message.deleteMessages(mContext, deletedMessages);
		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
			return false;
		}
		return true;

	}

	private boolean updateChangedMessages(final ArrayList<Message> updatedMessages) {

		Logg.i("updatedMessages.size() before filtering "
				+ updatedMessages.size());

		// drop changed messages that do not exist in our database
		for (int i = 0; i < updatedMessages.size(); i++) {
			if (!Message.doesExist(mContext, updatedMessages.get(i))) {
				// After a removal the next element shifts into index i, so i is stepped back to
				// check it; for [A absent, B present], A is removed at 0, i goes to -1, then 0,
				// and B is checked.
				updatedMessages.remove(i);
				i--;
			}
		}

		Logg.i("updatedMessages.size() after  filtering "
				+ updatedMessages.size());

		try {
			// Deleting the stored copies first and then inserting replaces each kept message with
			// its server version.
			Message.deleteMessages(mContext, updatedMessages);
			Message.insert(mContext, updatedMessages);
		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
			return false;
		}
		return true;
	}

}

/*
 * Fetches the current theme for this app from the server and saves it. sync sends a GET carrying
 * the package id as application_id. On success storeTheme parses the body and saves the theme id
 * and expiry through Setting. The sync finishes only when storing succeeds; a network failure or
 * malformed JSON ends in onSyncError.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.NetUtil;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.UrlUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSync extends SyncableObject
{

	public ThemeSync(Context context)
	{
		super(context);
	}


	@Override
	protected void sync()
	{
		sendRequest();
	}


	public void sendRequest()
	{
		String url = UrlUtil.getThemeUrl();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("application_id", getPackageId()));
		
		NetUtil.GET(mContext, url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				Logg.i(content);
				// storeTheme already reports its own error, so a false return just skips
				// onSyncFinish and each request gets exactly one outcome.
				if (storeTheme(content))
					onSyncFinish();
			}


			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				Logg.i(content);
				Logg.printStackTrace(error);
				onSyncError(error);
			}
		});
	}


	private boolean storeTheme(String content)
	{
		try
		{
			// response holds "theme" and "expire_date"
			JSONObject jsonTheme = new JSONObject(content);
			// getInt and getLong throw JSONException when a key is missing or not numeric, e.g.
			// {"theme":"x"}, which lands in the catch below.
			int groupId = jsonTheme.getInt("theme");
			long expireDate = jsonTheme.getLong("expire_date");
			Setting.setCurrentTheme(mContext, groupId, expireDate);
		}
		catch (JSONException e)
		{
			Logg.printStackTrace(e);
			onSyncError(e);
			return false;
		}
		return true;
	}
}

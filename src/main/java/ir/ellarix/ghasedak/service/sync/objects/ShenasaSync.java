/*
 * Registers the device with the Shenasa service and turns its callbacks into sync results. sync
 * only builds a Shenasa client and attaches this object as both listeners. The outcome arrives
 * later: through onInfoRegisteredListener on success or onError on failure, and each of these
 * sends a "shenasa_register" server log. Manager notifications are handled separately and only
 * write update details to preferences.
 */
package ir.ellarix.ghasedak.service.sync.objects;

import android.accounts.NetworkErrorException;
import android.content.Context;

import ir.ellarix.ghasedak.service.sync.SyncableObject;
import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.Setting;
import ir.ellarix.ghasedak.util.preference.UpdatePreference;
import ir.ellarix.shenasa.AppSetting;
import ir.ellarix.shenasa.ManagerNotifyItem;
import ir.ellarix.shenasa.Shenasa;
import ir.ellarix.shenasa.interfaces.OnInfoRegisteredListener;
import ir.ellarix.shenasa.interfaces.OnNewManagerNotifyAvailableListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenasaSync extends SyncableObject implements OnInfoRegisteredListener, OnNewManagerNotifyAvailableListener
{
	/**
	 * Static, so the last registered device id is shared by every instance of this class.
	 */
	protected static String mDeviceId;


	public ShenasaSync(Context context)
	{
		super(context);
	}


	@Override
	protected void sync()
	{
		Shenasa sh = new Shenasa(mContext, Setting.getShenasaAppId());
		sh.setOnInfoRegisteredListener(this);
		sh.setNewManagerNotifyListener(this);
	}


	@Override
	public void onInfoRegisteredListener(String deviceId, String applicationId, AppSetting appSettings)
	{
		mDeviceId = deviceId;
		
		Logg.i("mAppId=>" + mPackageId + "        mDeviceId=>"+mDeviceId);

		JSONObject params = new JSONObject();
		try
		{
			params.put("status", "ok");
			params.put("deviceId", deviceId);
		}
		catch (JSONException e)
		{}
		Logg.ServerLog(mContext, "shenasa_register", params);
		
		// The server log mode follows the debug flag returned by the service, and it is set before
		// the sync is reported finished.
		ir.ellarix.ghasedak.util.AppSetting.setServerLogMode(mContext, appSettings.isInDebugMode());
		
		onSyncFinish();
	}



	@Override
	public void onError(String data)
	{
		// The failure goes to the sync base as a NetworkErrorException carrying the service's
		// message, and is then logged with status "fail".
		onSyncError(new NetworkErrorException(data));
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("status", "fail");
			params.put("exception", data);
		}
		catch (JSONException e)
		{}
		Logg.ServerLog(mContext, "shenasa_register", params);

	}


	@Override
	public void onNewManagerNotifyAvailable(ManagerNotifyItem item)
	{
		// Copies the advertised update's version, changelog, link and system-message flag into
		// UpdatePreference. It neither finishes nor fails the sync.
		UpdatePreference pref = new UpdatePreference(mContext);
		pref.setVersionCode(item.getVersionCode());
		pref.setChangeLog(item.getChangelogs());
		pref.setDownloadLink(item.getDownloadLink());
		pref.setVersionName(item.getVersionName());
		pref.setSystemMessage(item.isSystemMessage());
	}
}

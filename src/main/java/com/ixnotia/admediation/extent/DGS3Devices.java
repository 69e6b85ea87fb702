/*
 * Decides whether the running device should be treated as a low-end device, using two JSON rule
 * sets: one bundled in the app's assets, and one fetched over HTTP with Volley and cached in
 * SharedPreferences. updateDevices drives the loading: it reads the bundled file, arms a
 * two-second timer, and sends the network request. Whichever of the timer, the response or the
 * error path runs first hands the loaded rules to the listener. isLowDevice then reads both JSON
 * objects, and at each stage it checks the fetched rules before the bundled ones. A failed request
 * schedules another updateDevices call after ten seconds, a bounded number of times.
 */
package com.ixnotia.admediation.extent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGS3Devices {
	/**
	 * Format pattern for the remote rules address; getURL or setPackageName fills the %s with a
	 * package name.
	 */
	private static final String URL_CONFIG = "https://devconfig.example/devinfo/%s.json";
	private static final String DEF_CONFIG = "devices.json";
	/**
	 * Used both as the SharedPreferences file name and as the key under which the fetched JSON
	 * text is stored.
	 */
	private static final String PRE_CONFIG = "621938be7737575b8cd13c3a12cbd859";
	/**
	 * Delay in milliseconds before the timer falls back to the cached rules if no network answer
	 * has arrived.
	 */
	private static final long CHECK_TIME = (2 * 1000);
	private static final long RETRY_TIME_INTERVAL = (10 * 1000);
	/**
	 * Compared with mRetryTimes using >, so a retry is scheduled while the counter is 0 through 3,
	 * which gives at most four extra update rounds per instance.
	 */
	private static final long RETRY_TIMES = 3;
	private static DGS3Devices mInstance;
	private static String sUrl;
	private int mRetryTimes = 0;
	/**
	 * The pending fallback timer task, or null when none is scheduled; it is kept so the network
	 * callbacks can cancel it.
	 */
	private Runnable mCheckTimeRunnable = null;
	/**
	 * Rules from the network or from the SharedPreferences cache; once set, no code in this class
	 * replaces it.
	 */
	private JSONObject mOnlineJson = null;
	/**
	 * Rules parsed from the bundled asset; once they parse successfully, they are not loaded
	 * again.
	 */
	private JSONObject mOfflineJson = null;
	/**
	 * Called at most once per setListener call, because loadOnlineFromLocal clears it after
	 * calling it.
	 */
	private DGS3DevicesListener mListener = null;

	public interface DGS3DevicesListener {
		public void onDevicesLoaded(DGS3Devices s3Devices);
	}

	/**
	 * Creates the shared instance on first use; synchronized so two concurrent first calls can't
	 * create two instances.
	 */
	public static synchronized DGS3Devices getInstance() {
		if (mInstance == null) {
			mInstance = new DGS3Devices();
		}
		return mInstance;
	}

	/**
	 * Builds the default address from the app package name on first use, unless setURL or
	 * setPackageName has already set one.
	 */
	public static String getURL() {
		if (sUrl == null) {
			sUrl = String.format(URL_CONFIG, DGAdUtils.getPackageName());
		}
		return sUrl;
	}

	/**
	 * Null or empty input is ignored, so the current address stays in place.
	 */
	public static void setURL(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		sUrl = url;
	}

	/**
	 * Replaces any address set earlier, including one from setURL, with the pattern filled with
	 * this package name.
	 */
	public static void setPackageName(String packageName) {
		if (packageName == null || packageName.isEmpty()) {
			return;
		}
		sUrl = String.format(URL_CONFIG, packageName);
	}

	public DGS3DevicesListener getListener() {
		return mListener;
	}

	public void setListener(DGS3DevicesListener listener) {
		mListener = listener;
	}

	/**
	 * The rules are checked in a fixed order and the first match wins: a model listed under
	 * low_dev (online, then offline) means low; a model under high_dev means not low; otherwise
	 * the API level is compared with high_os; with no usable rule the device counts as low.
	 * Example: a model in neither list, on API 28, with an online high_os of "26" gives 28 < 26,
	 * which is false, so the device is not low.
	 */
	public boolean isLowDevice() {
		String devModel = DGAdUtils.getDeviceModel();
		DGAdLog.d("devModel: %s", devModel);
		if (mOnlineJson != null && mOnlineJson.has("low_dev")) {
			JSONArray jsonArray = mOnlineJson.optJSONArray("low_dev");
			if (jsonArray != null && ContainsDev(jsonArray, devModel)) {
				return true;
			}
		}
		if (mOfflineJson != null && mOfflineJson.has("low_dev")) {
			JSONArray jsonArray = mOfflineJson.optJSONArray("low_dev");
			if (jsonArray != null && ContainsDev(jsonArray, devModel)) {
				return true;
			}
		}
		if (mOnlineJson != null && mOnlineJson.has("high_dev")) {
			JSONArray jsonArray = mOnlineJson.optJSONArray("high_dev");
			if (jsonArray != null && ContainsDev(jsonArray, devModel)) {
				return false;
			}
		}
		if (mOfflineJson != null && mOfflineJson.has("high_dev")) {
			JSONArray jsonArray = mOfflineJson.optJSONArray("high_dev");
			if (jsonArray != null && ContainsDev(jsonArray, devModel)) {
				return false;
			}
		}
		// Devices running an API level below "high_os" count as low devices
		int sdk = Build.VERSION.SDK_INT;
		DGAdLog.d("sdkVersion:%d", sdk);
		if (mOnlineJson != null && mOnlineJson.has("high_os")) {
			String os = mOnlineJson.optString("high_os");
			if (os != null) {
				// A high_os value that doesn't parse as a number is logged and skipped, so the
				// check falls through to the offline rules or to the default.
				try {
					return sdk < Double.parseDouble(os);
				} catch (NumberFormatException e) {
					DGAdLog.e("parseDouble:%s", os);
				}
			}
		}
		if (mOfflineJson != null && mOfflineJson.has("high_os")) {
			String os = mOfflineJson.optString("high_os");
			if (os != null) {
				try {
					return sdk < Double.parseDouble(os);
				} catch (NumberFormatException e) {
					DGAdLog.e("parseDouble:%s", os);
				}
			}
		}
		// Reached when neither rule set decides, including before any rules have been loaded.
		return true;
	}

	/**
	 * The order matters: bundled rules are loaded first so they are usable at once, and the timer
	 * is armed before the request so a slow network still reaches the listener after two seconds.
	 */
	public void updateDevices() {
		loadOfflineConfig();
		startCheckTime();
		loadOnlineDevices();
	}

	/**
	 * Exact match against each array entry, ignoring case; entries are read through optString.
	 */
	private boolean ContainsDev(JSONArray array, String holder) {
		for (int i = 0; i < array.length(); ++i) {
			if (holder.equalsIgnoreCase(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skipped once the bundled rules have parsed; a parse failure leaves mOfflineJson null, so the
	 * next updateDevices tries again.
	 */
	private void loadOfflineConfig() {
		if (mOfflineJson != null)
			return;
		Context context = DGAdUtils.getContext();
		try {
			InputStream in = context.getAssets().open(DEF_CONFIG);
			// The whole asset is read into one buffer sized from available(); an empty file is
			// reported through DGAdAssert instead of being parsed.
			int size = in.available();
			if (size > 0) {
				DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
				byte[] buffer = new byte[size];
				in.read(buffer);
				// The bytes are decoded with the platform default charset.
				String json = new String(buffer);
				try {
					mOfflineJson = new JSONObject(json);
				} catch (JSONException e) {
					DGAdLog.e("read %s failed!", DEF_CONFIG);
				}
			} else {
				DGAdLog.e("file %s is empty!", DEF_CONFIG);
				DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
			}
			in.close();
		} catch (IOException e) {
			DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
			DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
		}
	}

	/**
	 * Restores the last saved network response. It does nothing if online rules are already
	 * present, and it leaves them null when nothing was saved or the text fails to parse.
	 */
	private void loadOnlineConfig() {
		if (mOnlineJson != null)
			return;
		Activity activity = DGAdUtils.getActivity();
		SharedPreferences settings = activity.getSharedPreferences(PRE_CONFIG,
				Context.MODE_PRIVATE);
		String jsonData = settings.getString(PRE_CONFIG, null);
		setOnlineData(jsonData);
	}

	/**
	 * Returns whether the text parsed; on failure the previous mOnlineJson is kept.
	 */
	private boolean setOnlineData(String jsonData) {
		if (jsonData != null) {
			try {
				mOnlineJson = new JSONObject(jsonData);
				return true;
			} catch (JSONException e) {
				DGAdLog.e(e.toString());
			}
		}
		return false;
	}

	/**
	 * Shared end point of the timer, success and error paths: it fills mOnlineJson from the cache
	 * when it is still empty, then calls the listener and drops it, so the listener sees at most
	 * one callback.
	 */
	private void loadOnlineFromLocal() {
		loadOnlineConfig();
		if (mListener != null) {
			mListener.onDevicesLoaded(this);
			mListener = null;
		}
	}

	private void loadOnlineDevices() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, getURL(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						// An answer arrived, so the fallback timer is no longer needed.
						stopCheckTime();
						// The response is used in memory only when no rules are loaded yet.
						// Otherwise the earlier rules stay in use, and the response takes effect
						// only through the copy saved below, which loadOnlineConfig reads only
						// while mOnlineJson is null.
						if (mOnlineJson == null) {
							mOnlineJson = response;
						}
						DGAdUtils.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								loadOnlineFromLocal();
								Activity activity = DGAdUtils.getActivity();
								SharedPreferences.Editor editor = activity.getSharedPreferences(PRE_CONFIG,
										Context.MODE_PRIVATE).edit();
								// Clearing first leaves the preferences file holding only the
								// latest response, under the PRE_CONFIG key.
								editor.clear();
								editor.putString(PRE_CONFIG, response.toString());
								editor.commit();
							}
						});
						if (!DGAdLog.isProductionEnvironment()) {
							DGAdLog.i("response=" + response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopCheckTime();
						// Falls back to cached rules only when none are loaded; if rules are
						// already present, the listener is not called on this path.
						if (mOnlineJson == null) {
							DGAdUtils.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									loadOnlineFromLocal();
								}
							});
						}
						// Each error schedules another full update, which re-arms the timer and
						// sends the request again.
						retry();
						DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
					}
				});
		// Allows Volley to store this response in its cache.
		jsonObjectRequest.setShouldCache(true);
		DGAdNetwork.getInstance(null).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Cancels any timer that is still pending, so only one fallback task is scheduled at a time.
	 */
	private void startCheckTime() {
		stopCheckTime();
		DGAdLog.d("startCheckTime!");
		mCheckTimeRunnable = new Runnable() {
			@Override
			public void run() {
				onCheckTime();
			}
		};
		// Runs onCheckTime after CHECK_TIME (2000 ms) unless a network callback cancels it first.
		DGAdUtils.runOnUIThread(mCheckTimeRunnable, CHECK_TIME);
	}

	private void onCheckTime() {
		DGAdLog.d("onCheckTime!");
		// Clears the reference before loading, so a later stopCheckTime doesn't try to cancel a
		// task that has already run.
		mCheckTimeRunnable = null;
		loadOnlineFromLocal();
	}

	private void stopCheckTime() {
		DGAdLog.d("stopCheckTime!");
		if (mCheckTimeRunnable != null) {
			DGAdUtils.cancelRunnable(mCheckTimeRunnable);
			mCheckTimeRunnable = null;
		}
	}

	/**
	 * The counter is never reset in this class, so the limit covers all updateDevices calls on the
	 * instance; each retry waits RETRY_TIME_INTERVAL, 10000 ms.
	 */
	private void retry() {
		if (mRetryTimes > RETRY_TIMES) {
			return;
		}
		mRetryTimes += 1;
		DGAdUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				updateDevices();
			}
		}, RETRY_TIME_INTERVAL);
	}
}

/*
 * Sends analytics events to a FillrAPI tracker through one shared service instance. sendEvent
 * drops null input and disabled tracking, and looks up the tracker lazily. It stamps each event
 * with the developer key and package name and aliases the client ID when it differs from the
 * tracker's distinct ID. It then notifies the registered subscriber and tracks the Gson-serialised
 * event under its action name.
 */
package com.quatalor.analytics;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.metrics.FillrAPI;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrAnalyticsService {
	public interface FillrAnalyticsServiceSendEventListener {
		public void sendEventCalled(AnalyticsEvent event);
	}

	private static FillrAnalyticsService _instance = null;
	private boolean isTrackingDisabled = false;

	protected FillrAnalyticsService(String developerKey, String packageName) {
		this.mDevKey = developerKey;
		this.mPackageName = packageName;
	};

	/**
	 * Key and package name matter only on the first call; later calls return the existing instance
	 * and ignore both, so change them with the setters. A null key becomes an empty string.
	 */
	public static FillrAnalyticsService getInstance(String developerKey, String packageName) {
		if (_instance == null) {
			if (developerKey == null) {
				developerKey = "";
			}
			_instance = new FillrAnalyticsService(developerKey, packageName);
		}
		return _instance;
	}

	private Context mAppContext;
	private FillrAPI mFillrApi;
	private String mDevKey;
	private String mPackageName;
	private FillrAnalyticsServiceSendEventListener fillrAnalyticsServiceSendEventListener;

	/**
	 * Static, so a client ID set through any instance applies to every instance.
	 */
	private static String mClientID;

	public void setFillrApi(FillrAPI fillrApi) {
		this.mFillrApi = fillrApi;
	}

	public void setClientID(String clientID) {
		this.mClientID = clientID;
	}

	public void setDevKey(String devKey) {
		this.mDevKey = devKey;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public void sendEvent(Context context, AnalyticsEvent event) {
		if (context == null) {
			Log.d("FillrEvents", "FillrAnalyticsService.sendEvent requries a non null context");
			return;
		}
		
		if(event == null) {
			Log.d("FillrEvents", "FillrAnalyticsService.sendEvent requries a non null event");
			return;
		}
		
		if (isTrackingDisabled()) {
			Log.d("FillrEvents", "Tracking has been disabled");
			return;
		}

		// A tracker set through setFillrApi takes precedence; otherwise one is looked up once and
		// kept for later events.
		if (mFillrApi == null) {
			mFillrApi = FillrAPI.getInstance(context, mDevKey);
		}
		
		if(mFillrApi == null) {
			return;
		}

		event.setDevKey(mDevKey);
		event.setPackageName(mPackageName);
		
		// The comparison ignores case, so a client ID that differs from the distinct ID only in
		// letter case is neither aliased nor copied onto the event.
		if(mClientID != null && !mClientID.equalsIgnoreCase(mFillrApi.getDistinctId())) {
			mFillrApi.alias(mClientID, mFillrApi.getDistinctId());
			event.setClientId(mClientID);
		}
		
		// The subscriber sees the event after it is stamped but before it is serialised and
		// tracked.
		if(fillrAnalyticsServiceSendEventListener != null) {
			fillrAnalyticsServiceSendEventListener.sendEventCalled(event);
		}
		
		Gson gson = new Gson();
		String json = gson.toJson(event);
		
		try {
			if (!isTrackingDisabled) {
				JSONObject props = new JSONObject(json);
				mFillrApi.track(event.getAction(), props);
			}else {
				Log.d("FillrEvents", "Tracking Disabled");
			}
		} catch (JSONException e) {
			Log.e("FillrEvents", "Could not create props for event: " + e.getMessage());
			Log.e("FillrEvents", "The props json: " + json);
		}catch(Exception e) {
			Log.e("FillrEvents", e.getMessage());
		}
		
	}

	/**
	 * Looks up the tracker by key on each call rather than reading the field, so a tracker set
	 * through setFillrApi is not used here.
	 */
	public void timeEvent(Context context, String action) {
		FillrAPI fillrApi = FillrAPI.getInstance(context, mDevKey);
		if(fillrApi != null){
			fillrApi.timeEvent(action);
		}
	}

	public void flushEvents(Context context) {
		FillrAPI fillrApi = FillrAPI.getInstance(context, mDevKey);
		if(fillrApi != null){
			fillrApi.flush();
		}
	}
	
	/**
	 * Only one subscriber can be registered at a time; it is told about every event sent.
	 */
	public void registerSubscriber(FillrAnalyticsServiceSendEventListener fillrAnalyticsServiceSendEventListener) {
		this.fillrAnalyticsServiceSendEventListener = fillrAnalyticsServiceSendEventListener;
	}
	
	public boolean isTrackingDisabled() {
		return isTrackingDisabled;
	}
	
	public void setTrackingDisabled(boolean isTrackingDisabled) {
		this.isTrackingDisabled = isTrackingDisabled;
	}

}

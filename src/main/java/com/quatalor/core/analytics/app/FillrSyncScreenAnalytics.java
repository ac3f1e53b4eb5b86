/*
 * Turns sync screen event codes into analytics events: SYNC_IMPORT and SYNC_EXPORT each build a
 * new AnalyticsEvent on the SYNC SCREEN in the SYNC category, differing only in action, and send
 * it through FillrAnalyticsServiceBuilder. Any other code falls through to the base class.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSyncScreenAnalytics extends FillrScreenBaseAnalytics {
	public static final int SYNC_IMPORT = 0,
							SYNC_EXPORT = 1;
	
	public FillrSyncScreenAnalytics(Context context) {
		super(context);
	}
	
	@Override
	public void sendEvent(final int event) {
		switch (event) {
			case SYNC_IMPORT:
				syncImport();
				break;
			case SYNC_EXPORT:
				syncExport();
				break;
			// Delegating lets the base class deal with codes this screen does not define.
			default:
				super.sendEvent(event);
		}
	}
	
	/**
	 * Uses the context held by the base class, so the event is sent with the context given at
	 * construction.
	 */
	private void syncImport() {
	    AnalyticsEvent event = new AnalyticsEvent();
	    event.setScreen("SYNC SCREEN");
	    event.setCategory("SYNC");
	    event.setAction("IMPORT");
	    event.setEmbeddedSdkVersion("5.1.7");
	    FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
	
	private void syncExport() {
	    AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SYNC");
        event.setAction("EXPORT");
        event.setEmbeddedSdkVersion("5.1.7");
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
	}
}

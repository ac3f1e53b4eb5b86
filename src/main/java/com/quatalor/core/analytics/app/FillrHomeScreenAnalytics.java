/*
 * Routes integer event codes for the home screen to handlers; only DASHBOARD_VIEW_EVENT is
 * recognised.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;
import android.util.Log;

import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrHomeScreenAnalytics extends FillrScreenBaseAnalytics {
	public static final int DASHBOARD_VIEW_EVENT = 0;
	
	public FillrHomeScreenAnalytics(Context context) {
		super(context);
	}

	@Override
	public void sendEvent(final int event) {
		switch (event) {
			case DASHBOARD_VIEW_EVENT:
				dashboardViewed();
				break;
			// Unknown codes are logged here rather than handed to the base class.
			default:
				Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
		}
	}
	
	private void dashboardViewed() {
	}
}

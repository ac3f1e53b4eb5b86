/*
 * Supplies a mock autofill profile as a JSONObject, cached in a static field shared by all
 * instances. The first call starts a background download of a JSON profile from a fixed URL
 * through an AsyncTask. The listener stores the parsed body, or parses the bundled
 * profile_data.json asset instead when the body is null, empty or not JSON.
 */
package acr.browser.lightning.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;
import com.quatalor.browsersdk.utilities.FillrUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrMockProfile {
	private static JSONObject mockData = null;

	public JSONObject buildProfile(final Context context) throws JSONException {
		// Once a profile is stored, later calls return it at once without another download.
		if (mockData != null) return mockData;

		String mockProfileUrl = "https://mock-profile.example/test-assets/profile.json".trim();
		if (mockProfileUrl.equals("")) {
			String input = FillrUtils.getFileFromAssets(context, "profile_data.json");
			mockData = new JSONObject(input);
			return mockData;
		}

		Toast.makeText(context, "Downloading mock data - this may take a few seconds", Toast.LENGTH_SHORT).show();
		new DownloadMockData(new DownloadLister() {
			@Override
			public void onSuccessful(String resp) {
				try {
					mockData = new JSONObject(resp);
					Toast.makeText(context, "Download mock data successful", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A body that is not JSON falls back to the bundled profile, as a failed download does.
					e.printStackTrace();
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				String input = FillrUtils.getFileFromAssets(context, "profile_data.json");
				try {
					mockData = new JSONObject(input);
					Toast.makeText(context, "Download mock data failed - using local data", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(mockProfileUrl);

		// The download finishes later on the main thread, so this returns the cached value as it
		// stands now, which stays null until a listener callback has stored a profile.
		return mockData;
	}

	private static class DownloadMockData extends AsyncTask<String, Integer, String> {
		DownloadLister lister = null;
		DownloadMockData(DownloadLister lister) {
			this.lister = lister;
		}
		@Override
		protected String doInBackground(String... urls) {
			return FillrWidgetDownloader.getContent(urls[0], false);
		}

		/**
		 * Runs on the main thread after doInBackground, so the callbacks can show toasts; a null
		 * or zero-length result counts as a failed download.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.length() <= 0) {
				lister.onFailure();
			} else {
				lister.onSuccessful(result);
			}
		}
	}

	interface DownloadLister {
		public void onSuccessful(String resp);

		public void onFailure();
	}
}

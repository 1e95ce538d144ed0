// Stand-in for the Countly analytics SDK (ly.count.android.api.Countly), whose old package is not
// served. It sends nothing; it records what it is given to the log.
package ly.count.android.api;

import android.util.Log;

import java.util.Map;

public class Countly {

	private static final String TAG = "Countly";
	private static Countly instance;

	public static Countly sharedInstance() {
		if (instance == null) {
			instance = new Countly();
		}
		return instance;
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void recordEvent(String key, Map<String, String> segmentation, int count) {
		Log.i(TAG, "recordEvent " + key + " " + segmentation + " " + count);
	}
}

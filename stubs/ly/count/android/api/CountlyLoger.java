// Stand-in for the Countly SDK's logger switch (ly.count.android.api.CountlyLoger), which
// DebugLog.refreshDebugState sets.
package ly.count.android.api;

public class CountlyLoger {

	public static boolean DEBUG = false;
}

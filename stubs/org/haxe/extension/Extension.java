// Stand-in for the Lime engine's extension base class (org.haxe.extension.Extension), which is not
// served: the host activity's statics that extensions read and the lifecycle calls they override.
package org.haxe.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Extension {

	public static Activity mainActivity;
	public static Context mainContext;

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}

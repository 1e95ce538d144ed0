// Stand-in for the Lime engine's host activity (org.haxe.lime.GameActivity), which is not served.
// It does only the host's part: sets Extension.mainActivity and mainContext, creates the game's
// extensions as Lime's generated activity would, and forwards each lifecycle call to them. No
// engine, no rendering.
package org.haxe.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsavia.ptgame.extension.Download;
import com.talsavia.ptgame.extension.SelfUpgrade;
import com.talsavia.ptgame.extension.UmengAnalyticsExtension;

import java.util.ArrayList;
import java.util.List;

import org.haxe.extension.Extension;

public class GameActivity extends Activity {

	protected List<Extension> extensions = new ArrayList<Extension>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any extension class is loaded: their static initialisers read them.
		Extension.mainActivity = this;
		Extension.mainContext = this;
		extensions.clear();
		extensions.add(new Download());
		extensions.add(new SelfUpgrade());
		extensions.add(new UmengAnalyticsExtension());
		for (Extension extension : extensions) {
			extension.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Extension extension : extensions) {
			extension.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Extension extension : extensions) {
			extension.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Extension extension : extensions) {
			extension.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}

	@Override
	protected void onPause() {
		for (Extension extension : extensions) {
			extension.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (Extension extension : extensions) {
			extension.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
		super.onDestroy();
	}
}

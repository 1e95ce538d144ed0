/*
 * Declares the app's launch activity, which adds nothing to the inherited GameActivity.
 */
package com.talsavia.ptbirds;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity {
	
}

/*
 * Collects fixed string keys. Each constant maps to a short lowercase token, except VERSIONCODE
 * and VERSIONNAME, whose values are camelCase. Changing a value changes the key everywhere the
 * constant is used, so any value must stay identical to whatever the other side writes or expects.
 */
package com.talsavia.ptgame.extension;

public class Constants {
	public static final String NAME = "name";
	public static final String MODEL = "model";
	public static final String SERIAL = "serial";
	public static final String CODE = "code";

	public static final String SYNC = "sync";
	public static final String PLACE = "place";
	public static final String ACTION = "action";
	public static final String TITLE = "title";
	public static final String EXTRA = "extra";
	public static final String VERSION = "version";
	public static final String FIRST = "first";

	public static final String INSTALLED = "installed";
	public static final String PACKAGE = "package";
	public static final String UNINSTALLED = "uninstalled";
	public static final String APPS = "apps";

	public static final String START = "start";
	public static final String LAUNCH = "launch";
	public static final String EXIT = "exit";
	public static final String ADVERTISEMENT = "advertisement";
	public static final String UPGRADE = "upgrade";

	public static final String DOWNLOAD = "download";
	public static final String DOWNLOADED = "downloaded";
	public static final String DOWNLOADERROR = "downloaderror";

	public static final String CRASH = "crash";
	/**
	 * The value is the bare "message", not the constant's name, so CRASHMESSAGE is the same key as
	 * any plain "message" key.
	 */
	public static final String CRASHMESSAGE = "message";
	public static final String CRASHTRACE = "trace";

	public static final String SETUP_VIEW = "setup_view";
	public static final String MGMT_VIEW = "mgmt_view";
	
	/**
	 * These two values are camelCase, unlike the tokens above, and must be matched with that exact
	 * case.
	 */
	public static final String VERSIONCODE = "versionCode";
	public static final String VERSIONNAME = "versionName";
	public static final String ERROR = "error";

}

/*
 * Ties Umeng analytics into the Haxe activity lifecycle: on create it refreshes the online config
 * and reports a START event, and resume and pause are forwarded so sessions are timed. The other
 * lifecycle hooks do nothing.
 */
package com.talsavia.ptgame.extension;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.ptgame.utils.DeviceUtil;
import com.talsavia.ptgame.utils.PackageInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.haxe.extension.Extension;

public class UmengAnalyticsExtension extends Extension {
	
	/**
	 * Tags an event with the device model, the serial and both forms of the app version; an
	 * exception from onEvent is printed and not rethrown.
	 */
	public static void reportEvent(String activity,int versionCode,String versionName){
		Map<String, String> eventParam = new HashMap<String, String>();
		eventParam.put(Constants.MODEL, DeviceUtil.getModel());
		eventParam.put(Constants.SERIAL, DeviceUtil.getSerial());
		eventParam.put(Constants.VERSION, String.valueOf(versionCode));
		eventParam.put(Constants.VERSIONNAME, versionName);
		try{
			MobclickAgent.onEvent(mainContext, activity, eventParam);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true for every result without inspecting it.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobclickAgent.updateOnlineConfig(mainActivity.getApplicationContext());
		reportEvent(Constants.START,PackageInfoUtil.getVersionCode(), PackageInfoUtil.getVersionName());
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(mainActivity);

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(mainActivity);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}
}

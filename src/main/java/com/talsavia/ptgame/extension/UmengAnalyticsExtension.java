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
	
	public static void reportEvent(String activity,int versionCode,String versionName){
		Map<String, String> eventParam = new HashMap<String, String>();
		eventParam.put("model", DeviceUtil.getModel());
		eventParam.put("serial", DeviceUtil.getSerial());
		eventParam.put("version", String.valueOf(versionCode));
		eventParam.put("versionName", versionName);
		try{
			MobclickAgent.onEvent(mainContext, activity, (HashMap<String, String>)eventParam);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobclickAgent.updateOnlineConfig(mainActivity.getApplicationContext());
		reportEvent("start",PackageInfoUtil.getVersionCode(), PackageInfoUtil.getVersionName());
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

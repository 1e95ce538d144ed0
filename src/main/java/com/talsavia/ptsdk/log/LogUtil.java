/*
 * Writes INFO logs under one fixed tag, gated by LogConfig.enabled.
 */
package com.talsavia.ptsdk.log;

import android.util.Log;

public class LogUtil {

	//打印普通log,所有信息log都可以用info
	public static void logInfo(String tag,String info){
		if(!LogConfig.enabled){
			return;
		}
		Log.i("putaogm",tag+" : "+info);
	}
}

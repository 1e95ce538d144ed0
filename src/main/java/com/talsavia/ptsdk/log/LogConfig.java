/*
 * Holds one global logging switch, off until refreshed.
 */
package com.talsavia.ptsdk.log;

public class LogConfig {
	// 日志开关，由DebugLog.refreshDebugState按调试标志文件设置
	public static boolean enabled = false;
}

/*
 * Sleeps the current thread, printing and swallowing any interruption instead of rethrowing it.
 */
package com.talsavia.ptgame.util;

public class ThreadUtil {
	
	public static void sleep(int millis){
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

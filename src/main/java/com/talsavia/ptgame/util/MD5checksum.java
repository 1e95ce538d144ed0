/*
 * Verifies a file against an expected MD5: getMD5 streams the file through MessageDigest in 8 KB
 * chunks, toHexString renders the digest, and checkMD5 compares the two ignoring case.
 */
package com.talsavia.ptgame.util;

import android.util.Log;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5checksum {
	
	 private static final String TAG = "MD5checksum";
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
    /**
     * Returns false when either argument is null or the file can't be hashed; otherwise it
     * lowercases both sides before comparing.
     */
    public static boolean checkMD5(String md5,String uri){
        Log.i("BootReceiver", "MD5check  IS >  " + (md5 == null ? null : md5.toLowerCase())+"     uri = "+uri);
        if (md5 == null || uri == null) {
            return false;
        }
        String calculatedDigest = getMD5(uri);
        Log.i("BootReceiver", "MD5check >  " + md5.toLowerCase() +"   "+calculatedDigest+"  uri = "+uri.toLowerCase());
        if (calculatedDigest == null) {
            return false;
        }
        return md5.toLowerCase().equals(calculatedDigest.toLowerCase());
    }
    
    /**
     * Returns 32 uppercase hex digits, or null if opening, reading or hashing fails; the stream is
     * closed in every path that opened it.
     */
    public static String getMD5(String path){
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
	        byte[] bytes = new byte[8192];
	        int byteCount;
	        while ((byteCount = in.read(bytes)) != -1) {
	            digest.update(bytes, 0, byteCount);
	        }
	        value = toHexString(digest.digest());
	        return value;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	public static String toHexString(byte[] bytes) {
		StringBuffer ret = new StringBuffer( bytes.length * 2 );
		for( int i = 0; i < bytes.length; i++ ) {
			// High nibble first, so byte 0x3F gives '3' then 'F'; masking before the shift stops a
			// negative byte such as -1 from sign-extending, so it becomes "FF".
			ret.append( HEX_DIGITS[ (bytes[i] & 0xf0) >>> 4 ] );
			ret.append( HEX_DIGITS[ bytes[i] & 0x0f ] );
		}
		return ret.toString();
	}
}

/*
 * Static helpers for big-endian shorts and whitespace-split lines.
 */
package com.talsavia.ptsdk.debug;

public class ByteUtil {

    /**
     * 两个字节转short，高字节在前（k.b的格式）
     */
    public static short toShort(byte[] bytes) {
        // Masking stops sign extension: {0x01, 0xFF} gives 511, not -1.
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    /**
     * 按空白切分一行（.kl和.pkl的行）
     */
    public static String[] split(String line) {
        // trim runs first so leading blanks do not produce an empty first token.
        return line.trim().split("\\s+");
    }
}
